package backend;

class Settings {
	static void register(Backend b) {
	}
}
