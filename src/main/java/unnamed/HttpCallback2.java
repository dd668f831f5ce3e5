package unnamed;

import java.io.IOException;

/** Outcome of an HttpCall, reported on the call's worker thread. */
public interface HttpCallback2 {

    void onFailure(HttpCall call, IOException e);

    void onResponse(HttpCall call, HttpResponse response) throws IOException;
}
