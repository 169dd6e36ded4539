package backend;

class Circle {
	static void register(Backend b) {
	}
}
