/*
 * Single-method callback receiving one Result and returning nothing.
 */
package util.timing;

import results.Result;

public interface ResultCallback {
    void onResult(Result result);
}
