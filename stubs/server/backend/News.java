package backend;

class News {
	static void register(Backend b) {
	}
}
