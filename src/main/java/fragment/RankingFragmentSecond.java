package fragment;

/**
 * The charm ranking (coins earned) of the period picked, shown as RankingFragmentFirst shows the
 * wealth ranking.
 */
public class RankingFragmentSecond extends RankingFragmentFirst {

    @Override
    protected int getRankingType() {
        return 2;
    }
}
