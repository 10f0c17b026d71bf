/*
 * Carries one team's match statistics as nullable Integer counts, with a getter for each and no
 * way to set them in this class. Stats reads two of these, one per side, and treats a null as
 * missing data.
 */
package com.renretia.apps.footballgeneral.contracts;

public class StatsForTeam {
	/**
	 * Integer rather than int, so a statistic that is absent for this team stays null;
	 * Stats.checkValue then reports the statistic as unavailable rather than as zero.
	 */
	private Integer possession;
	private Integer shotsTotal;
	private Integer shotsOnTarget;
	private Integer shotsOffTarget;
	private Integer shotsBlocked;
	private Integer cornerKicks;
	private Integer goalKicks;
	private Integer freeKicks;
	private Integer foulsCommitted;
	private Integer offsides;
	private Integer crosses;
	private Integer counters;
	private Integer throwIns;
	private Integer yellowCards;
	private Integer redCards;
	private Integer substitutions;
	private Integer assists;
	private Integer saves;
	private Integer treatments;

	/**
	 * Returns the stored Integer unchanged, null included; unboxing it into an int without a null
	 * check throws a NullPointerException.
	 */
	public Integer getPossession() {
		return possession;
	}

	public Integer getShotsTotal() {
		return shotsTotal;
	}

	public Integer getShotsOnTarget() {
		return shotsOnTarget;
	}

	public Integer getShotsOffTarget() {
		return shotsOffTarget;
	}

	public Integer getShotsBlocked() {
		return shotsBlocked;
	}

	public Integer getCornerKicks() {
		return cornerKicks;
	}

	public Integer getGoalKicks() {
		return goalKicks;
	}

	public Integer getFreeKicks() {
		return freeKicks;
	}

	public Integer getFoulsCommitted() {
		return foulsCommitted;
	}

	public Integer getOffsides() {
		return offsides;
	}

	public Integer getCrosses() {
		return crosses;
	}

	public Integer getCounters() {
		return counters;
	}

	public Integer getThrowIns() {
		return throwIns;
	}

	public Integer getYellowCards() {
		return yellowCards;
	}

	public Integer getRedCards() {
		return redCards;
	}

	public Integer getSubstitutions() {
		return substitutions;
	}

	public Integer getAssists() {
		return assists;
	}

	public Integer getSaves() {
		return saves;
	}

	public Integer getTreatments() {
		return treatments;
	}
}
