package stub.backend;

/** The backend stand-in's calls of one area of the app (see BackendStub). */
final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(BackendStub stub) {
    }
}
