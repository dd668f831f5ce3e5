package unnamed;

/**
 * Base of the statistics record gates.
 */
public abstract class StatisticsRecordBase {
}
