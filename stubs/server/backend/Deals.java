package backend;

class Deals {
	static void register(Backend b) {
	}
}
