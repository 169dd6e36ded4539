package backend;

class Merchants {
	static void register(Backend b) {
	}
}
