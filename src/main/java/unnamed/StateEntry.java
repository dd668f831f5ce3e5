package unnamed;

/**
 * One entry of a ScanState: the state it belongs to and the list it holds.
 */
public class StateEntry {
}
