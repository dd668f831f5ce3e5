/*
 * Receives a result as a HashMap, and a start signal through onStart.
 */
package unnamed;

import java.util.HashMap;

public interface MapCallback {

    void onResult(HashMap<String, Object> data);

    void onStart();
}
