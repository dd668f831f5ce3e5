/*
 * Declares an abstract class with no members, so StatsReporter inherits nothing from it.
 */
package unnamed;

public abstract class StatsReporterBase {
}
