/*
 * Calendar units for date histograms, each converted either to a Time unit name for composite
 * sources or to a CalendarInterval.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import co.elastic.clients.elasticsearch._types.Time;
import co.elastic.clients.elasticsearch._types.aggregations.CalendarInterval;

public enum DateInterval {
	Second,
	Minute,
	Hour,
	Day,
	Week,
	Month,
	Quarter,
	Year;
	
	/**
	 * Builds a Time from the lowercase unit name. A constant added without its own case would
	 * reach the default branch and throw IllegalArgumentException at run time.
	 */
	public Time toCompositeDateHistogramInterval() {
		return switch (this) {
			case Second -> Time.of(t -> t.time("second"));
			case Minute -> Time.of(t -> t.time("minute"));
			case Hour -> Time.of(t -> t.time("hour"));
			case Day -> Time.of(t -> t.time("day"));
			case Week -> Time.of(t -> t.time("week"));
			case Month -> Time.of(t -> t.time("month"));
			case Quarter -> Time.of(t -> t.time("quarter"));
			case Year -> Time.of(t -> t.time("year"));
			default -> throw new IllegalArgumentException("Invalid type " + this);
		};
	}

	/**
	 * Has no default branch, so this switch expression must list every constant; adding one
	 * without a case fails compilation.
	 */
	public CalendarInterval toDateHistogramInterval() {
		return switch (this) {
			case Second -> CalendarInterval.Second;
			case Minute -> CalendarInterval.Minute;
			case Hour -> CalendarInterval.Hour;
			case Day -> CalendarInterval.Day;
			case Week -> CalendarInterval.Week;
			case Month -> CalendarInterval.Month;
			case Quarter -> CalendarInterval.Quarter;
			case Year -> CalendarInterval.Year;
		};
	}
}
