/*
 * Loads and lists the charm ranking by reusing the wealth ranking fragment, with only the ranking
 * type changed to 2.
 */
package fragment;

/**
 * The charm ranking (coins earned) of the period picked, shown as WealthRankingFragment shows the
 * wealth ranking.
 */
public class CharmRankingFragment extends WealthRankingFragment {

    @Override
    protected int getRankingType() {
        return 2;
    }
}
