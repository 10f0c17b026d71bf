/*
 * Holds one match's statistics as a home and an away StatsForTeam, and answers for each statistic
 * whether it has data worth showing. Every has-method takes the same path: it returns false unless
 * both sides are present, then passes both sides' values for its statistic to checkValue.
 * checkValue requires both values to be non-null and at least one of them above zero. No setters
 * or constructor are declared here, so within this class the two sides are only read.
 */
package com.renretia.apps.footballgeneral.contracts;

public class Stats {
	/**
	 * Either side may be null, so every has-method checks both through hasTeamHomeAndAway before
	 * reading them.
	 */
	private StatsForTeam teamHome;
	private StatsForTeam teamAway;

	public StatsForTeam getTeamHome() {
		return teamHome;
	}

	public StatsForTeam getTeamAway() {
		return teamAway;
	}

	/**
	 * Possession goes through the same test as the counting statistics, so home 0 and away 0
	 * returns false just as it does for the counts.
	 */
	public boolean hasPossession() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getPossession(), getTeamAway()
					.getPossession());

		else
			return false;
	}

	public boolean hasShotsTotal() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getShotsTotal(), getTeamAway()
					.getShotsTotal());

		else
			return false;
	}

	public boolean hasShotsOnTarget() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getShotsOnTarget(), getTeamAway()
					.getShotsOnTarget());

		else
			return false;
	}

	public boolean hasShotsOffTarget() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getShotsOffTarget(), getTeamAway()
					.getShotsOffTarget());

		else
			return false;
	}

	public boolean hasShotsBlocked() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getShotsBlocked(), getTeamAway()
					.getShotsBlocked());

		else
			return false;
	}

	public boolean hasCornerKicks() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getCornerKicks(), getTeamAway()
					.getCornerKicks());

		else
			return false;
	}

	public boolean hasGoalKicks() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getGoalKicks(), getTeamAway()
					.getGoalKicks());

		else
			return false;
	}

	public boolean hasFreeKicks() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getFreeKicks(), getTeamAway()
					.getFreeKicks());

		else
			return false;
	}

	public boolean hasFoulsCommitted() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getFoulsCommitted(), getTeamAway()
					.getFoulsCommitted());

		else
			return false;
	}

	public boolean hasOffsides() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getOffsides(), getTeamAway()
					.getOffsides());

		else
			return false;
	}

	public boolean hasCrosses() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getCrosses(), getTeamAway()
					.getCrosses());

		else
			return false;
	}

	public boolean hasCounters() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getCounters(), getTeamAway()
					.getCounters());

		else
			return false;
	}

	public boolean hasThrowIns() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getThrowIns(), getTeamAway()
					.getThrowIns());

		else
			return false;
	}

	public boolean hasYellowCards() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getYellowCards(), getTeamAway()
					.getYellowCards());

		else
			return false;
	}

	public boolean hasRedCards() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getRedCards(), getTeamAway()
					.getRedCards());

		else
			return false;
	}

	public boolean hasSubstitutions() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getSubstitutions(), getTeamAway()
					.getSubstitutions());

		else
			return false;
	}

	public boolean hasAssists() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getAssists(), getTeamAway()
					.getAssists());

		else
			return false;
	}

	public boolean hasSaves() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getSaves(), getTeamAway().getSaves());

		else
			return false;
	}

	public boolean hasTreatments() {
		if (hasTeamHomeAndAway())
			return checkValue(getTeamHome().getTreatments(), getTeamAway()
					.getTreatments());

		else
			return false;
	}

	/**
	 * Both sides must be present. A match with stats for only one side makes every has-method
	 * return false, even when that side has values.
	 */
	public boolean hasTeamHomeAndAway() {
		return getTeamHome() != null && getTeamAway() != null;
	}

	/**
	 * Returns true only when neither value is null and at least one is positive. Traced: home 0
	 * and away 3 gives true, and 0 and 0 gives false. 5 and null gives false, so a missing value
	 * on one side hides the statistic even when the other side has data. -1 and -1 also gives
	 * false.
	 */
	private boolean checkValue(Integer teamHomeValue, Integer teamAwayValue) {
		if (teamHomeValue != null && teamAwayValue != null) {
			if (teamHomeValue > 0 || teamAwayValue > 0)
				return true;
			else
				return false;
		} else
			return false;
	}
}
