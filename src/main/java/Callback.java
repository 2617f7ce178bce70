/**
 * Declares three callbacks that each take one int, and four int defaults that implementers
 * inherit.
 */
public
interface Callback
{
  int DEFAULT_PROGRESS  = 0,
      DEFAULT_OFFSET    = 0,
      DEFAULT_SELECTION = 0,
      DEFAULT_STEP      = 1;

  void onSelect(int index);
  void onUpdate(int progress);
  void onMove  (int result);
}
