package stub.backend;

/** The backend stand-in's calls of one area of the app (see BackendStub). */
final class VideoRoutes {
    private VideoRoutes() {
    }

    static void register(BackendStub stub) {
    }
}
