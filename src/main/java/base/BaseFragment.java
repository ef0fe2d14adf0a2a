/*
 * Ties the fragment lifecycle to hooks that subclasses fill in. onCreate joins the event bus and
 * onDestroy leaves it. onCreateView inflates the layout and keeps the host activity as context,
 * and onViewCreated then calls initView. Every onResume runs the daily task check unless
 * taskChecked is already set. Clicks on views that use this listener pass through a fast-click
 * filter before reaching noFastClick.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tools.CommonUtil;

/**
 * Base of the moliao fragments: the layout of getLayoutId becomes rootView, initView sets it up;
 * every String posted on the event bus reaches onEventMessage while the fragment lives; clicks on
 * views given this listener reach noFastClick unless they come too fast after the one before.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected View rootView;

    public abstract int getLayoutId();

    public abstract void initView();

    public void noFastClick(View v) {
    }

    public void onEventMessage(String event) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events keep arriving after the view is destroyed
        // and until the fragment itself is.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity, set each time a view is created; it stays null until the first
        // onCreateView.
        context = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after rootView is inflated, so initView can look up views inside it.
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(String event) {
        onEventMessage(event);
    }

    @Override
    public void onClick(View v) {
        // The decision belongs to CommonUtil.isFastClick; a click it reports as fast is dropped
        // and noFastClick never sees it.
        if (!CommonUtil.isFastClick()) {
            noFastClick(v);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Whether the daily task check ran; a check that cannot run yet resets it. */
    protected boolean taskChecked;

    /** The daily task check: runs when the fragment shows, unless it already ran. */
    public void checkRealPersonTask() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the check runs, so resume, pause and resume again run the check
        // only once; it runs again only after a subclass sets taskChecked back to false.
        if (!taskChecked) {
            taskChecked = true;
            checkRealPersonTask();
        }
    }
}
