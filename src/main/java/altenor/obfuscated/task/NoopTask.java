/*
 * A task whose compute does nothing and returns null.
 */
package altenor.obfuscated.task;

public class NoopTask extends BackgroundTask {
    @Override
    public Object compute() {
        return emptyResult();
    }

    public Void emptyResult() {
        return null;
    }
}
