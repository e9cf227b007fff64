/*
 * Completion callback, with a variant that also receives a placement name.
 */
package unnamed;

public interface Callback {
    public void onComplete();
    public void onCompleteWithName(String placement);
}
