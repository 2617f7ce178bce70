/**
 * Implements Callback with handlers that do nothing and ignore their menu and index arguments.
 */
public class NullListener implements Callback {
  public NullListener(OptionsMenu menu) {}

  public void onSelect(int i) {}

  public void onMove(int i) {}

  public void onUpdate(int i) {}
}
