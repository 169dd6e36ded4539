package backend;

class Reviews {
	static void register(Backend b) {
	}
}
