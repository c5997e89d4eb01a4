package stub.backend;

/** The backend stand-in's calls of one area of the app (see BackendStub). */
final class StudentRoutes {
    private StudentRoutes() {
    }

    static void register(BackendStub stub) {
    }
}
