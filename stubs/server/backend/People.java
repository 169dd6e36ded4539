package backend;

class People {
	static void register(Backend b) {
	}
}
