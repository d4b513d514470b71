/*
 * Shows a card-stack ViewPager of search items that the presenter loads 50 per page. The text
 * views above the pager describe whichever card is selected. onActivityCreated requests page 1
 * once layout is done. showResults fills items, creates the adapter for page 1 and appends later
 * pages. onPageSelected prefetches the next page near the end, and showPlaybackError steps
 * pageIndex back after a failure. The items, pageIndex, totalPages and loading fields are shared
 * by these callbacks and stop duplicate or further requests. The action button opens a detail
 * activity with shared-element transitions, and tapping a card either plays it through the
 * presenter or opens the device-change screen.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseFragment;
import com.ixlalor.optvassistant.manager.EmptyViewManager;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.presenter.SearchResultsView;
import com.ixlalor.optvassistant.presenter.VodWhateverPresenter;
import com.ixlalor.optvassistant.ui.activity.OPAlbumInfoActivity;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.optvassistant.utils.ThreadUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.widget.CardStackPageTransformer;
import com.ixlalor.optvassistant.widget.OPWhateverItemView;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

public class OPWhateverFragment extends BaseFragment<SearchResultsView, VodWhateverPresenter> implements SearchResultsView, View.OnClickListener {
    /**
     * Read by the pager adapter, bindItem, onClick and openDetail. Page 1 replaces it and later
     * pages append to it.
     */
    private List<Search.DataSectionBean.DataSectionItemBean> items = new ArrayList<>();
    private OPProgressBar progressBar;
    private ViewGroup container;
    /**
     * Set before each page request and cleared in showResults or showPlaybackError. onPageSelected
     * only requests a page while it is false.
     */
    private boolean loading = false;
    private ItemPagerAdapter pagerAdapter;
    /**
     * Number of the last page that loaded successfully, starting at 1.
     */
    private int pageIndex = 1;
    /**
     * 0 means no short or empty page has arrived yet, so the last page is still unknown.
     */
    private int totalPages = 0;
    private TextView titleView;
    private TextView infoView;
    private TextView scoreView;
    private TextView actionButton;
    private TextView castView;
    private TextView subtitleView;
    private ViewPager viewPager;
    private ViewGroup contentLayout;
    /**
     * Latest ViewPager scroll state, which onClick uses to decide whether the detail screen may
     * open.
     */
    int scrollState;
    private EmptyViewManager statusHelper;
    private CardStackPageTransformer pageTransformer;
    /**
     * Index of the item whose details the text views show, and the item passed to the detail
     * screen.
     */
    private int currentPosition;
    private View loadingView;


    private void showProgress2() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the pager's current card, but only if it was clicked. Called when the fragment stops
     * or becomes hidden.
     */
    private void stopCurrentItem() {
        if (pagerAdapter != null) {
            OPWhateverItemView itemView = (OPWhateverItemView) pagerAdapter.getPrimaryView();
            if (itemView != null) {
                if (itemView.isClicked()) {
                    itemView.reset();
                }
            }
        }
    }

    /**
     * Linear search by identity. If the view is not a child it returns getChildCount, so the
     * sibling loop in isViewFullyVisible then checks nothing.
     */
    private int indexOfChild(View view, ViewGroup viewGroup) {
        int index = 0;
        while (index < viewGroup.getChildCount() && viewGroup.getChildAt(index) != view) {
            index++;
        }
        return index;
    }

    private void setupPager() {
        // Keeps four pages on each side alive, so up to nine card views can exist at once.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                Search.DataSectionBean.DataSectionItemBean item = items.get(position);
                bindItem(position, item);

                // Prefetches when within five items of the end and more pages may exist. Example:
                // with 50 items, selecting position 45 meets 45 >= 45 and requests page pageIndex
                // + 1, unless totalPages is known and already reached.
                if (position >= items.size() - 5 && (totalPages == 0 || pageIndex < totalPages)) {
                    if (!loading) {
                        loading = true;
                        presenter.loadWhatever(pageIndex + 1, 50);
                    }
                }
                ConnectAnalytics.traceExploreSlide(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        // The transformer is built with the night-mode flag and installed with reverse drawing
        // order.
        pageTransformer  = new CardStackPageTransformer(getActivity(), WifiApHelper.isNightMode(getActivity()));
        viewPager.setPageTransformer(true, pageTransformer);
    }

    /**
     * The view argument is ignored. It reloads pageIndex, which showPlaybackError has already set
     * to at least 1.
     */
    private void retryLoad(View view) {
        statusHelper.hide();
        showProgress2();
        presenter.loadWhatever(pageIndex, 50);
    }

    /**
     * Posted after page 1 is set on the pager, so the fragment may have been detached in the
     * meantime. Page 0 is bound explicitly because selecting the initial item does not go through
     * onPageSelected, and transformer animation is switched off afterwards.
     */
    private void transformPage() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        currentPosition = 0;
        viewPager.setCurrentItem(0);
        bindItem(0, items.get(0));
        pageTransformer.setAnimationDisabled(true);
        TvLog.logDebug("OPWhateverFragment", "transformPage finish");
    }

    private void bindItem(final int index, Search.DataSectionBean.DataSectionItemBean item) {
        if(item==null){
            return;
        }

        if (getActivity() instanceof OPHomeActivity) {
            ((OPHomeActivity) getActivity()).loadHeaderImage(viewPager, index, item.getPoster());
        }
        titleView.setText(item.getTitle());
        // Formatted to one decimal in the default locale, for example 7.46 becomes "7.5". A score
        // of 0 or less hides the view.
        if (item.getScore() > 0) {
            String score = String.format("%.1f", item.getScore());
            scoreView.setText(score);
            scoreView.setVisibility(View.VISIBLE);
        } else {
            scoreView.setVisibility(View.GONE);
        }

        // Kept invisible until the posted check below has settled the final text, so the longer
        // text is not seen briefly.
        infoView.setVisibility(View.INVISIBLE);
        StringBuilder baseInfo = new StringBuilder();
        String type = item.getSiteCode();
        if (!TextUtils.isEmpty(type)) {
            // Three site codes are mapped case-insensitively to display names, and any other code
            // is shown as it is.
            if (type.equalsIgnoreCase("jio")) {
                type = "JioCinema";
            } else if (type.equalsIgnoreCase("eros")) {
                type = "EROS";
            } else if (type.equalsIgnoreCase("zee5")) {
                type = "ZEE5";
            }
            baseInfo.append(type).append(" / ");
        }
        if (!TextUtils.isEmpty(item.getReleaseDate())) {
            // Only the first four characters of the release date are used.
            baseInfo.append(item.getReleaseDate().substring(0, 4)).append(" / ");
        }
        if (!TextUtils.isEmpty(item.getCategory())) {
            baseInfo.append(item.getCategory()).append(" / ");
        }
        if (!TextUtils.isEmpty(item.getLanguages())) {
            baseInfo.append(item.getLanguages()).append(" / ");
        }
        // Snapshot taken before the duration is appended, kept as the shorter fallback text.
        String _info = baseInfo.toString();
        // Integer division, so a duration of 135 passes 2 to the format and 59 or less adds
        // nothing.
        if (item.getDuration() >= 60) {
            baseInfo.append(getString(2131820590, item.getDuration()/60));
        }
        if (baseInfo.length() > 0) {
            String infoText = baseInfo.toString();
            // Drops the trailing separator, for example "ZEE5 / 2019 / " becomes "ZEE5 / 2019".
            if (infoText.endsWith(" / ")) {
                infoText = infoText.substring(0, infoText.length() - 3);
            }
            infoView.setText(infoText);
        } else {
            infoView.setText("");
        }
        // Posted so the check runs after the new text has been laid out and measured. The view is
        // made visible in either case.
        infoView.post(new Runnable() {
            @Override
            public void run() {
                // When the full text does not fit, fall back to the info without the duration
                if (isViewFullyVisible(infoView)) {
                    if (_info.length() > 0) {
                        String infoText = _info.toString();
                        if (infoText.endsWith(" / ")) {
                            infoText = infoText.substring(0, infoText.length() - 3);
                        }
                        infoView.setText(infoText);
                    } else {
                        infoView.setText("");
                    }
                }
                infoView.setVisibility(View.VISIBLE);
            }
        });

        // Hidden again by the posted check when isViewFullyVisible returns true, that is when the
        // cast line is clipped or covered.
        castView.setVisibility(View.INVISIBLE);
        StringBuilder peopleBuilder = new StringBuilder();
        // Directors and stars each pass through a string resource format, and the results are
        // concatenated.
        if (!TextUtils.isEmpty(item.getDirectors())) {
            peopleBuilder.append(getString(2131820589, item.getDirectors()));
        }
        if (!TextUtils.isEmpty(item.getStars())) {
            peopleBuilder.append(getString(2131820588, item.getStars()));
        }
        if (peopleBuilder.length() > 0) {
            castView.setText(peopleBuilder.toString());
        } else {
            castView.setText("");
        }
        castView.post(new Runnable() {
            @Override
            public void run() {
                if (isViewFullyVisible(castView)) {
                    castView.setVisibility(View.INVISIBLE);
                } else {
                    castView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Returns true when the view is clipped, sits in a hidden parent, or is overlapped by a later sibling.
    public boolean isViewFullyVisible(View view) {
        Rect rect = new Rect();
        boolean visible = view.getGlobalVisibleRect(rect);
        // Compares the visible rectangle with the measured size. Any shortfall, or
        // getGlobalVisibleRect returning false, gives true straight away.
        boolean verticalVisible = rect.bottom - rect.top >= view.getMeasuredHeight();
        boolean horizontalVisible = rect.right - rect.left >= view.getMeasuredWidth();
        boolean totalVisible = visible && verticalVisible && horizontalVisible;
        if (!totalVisible) return true;
        View current = view;
        ViewParent viewParent = current.getParent();
        // Walks up the ancestors. A non-VISIBLE ancestor gives true, as does any later sibling,
        // drawn above, that is shown and intersects the view. Reaching a parent that is not a
        // ViewGroup ends the walk with false.
        while (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) current.getParent();
            if (viewGroup.getVisibility() != View.VISIBLE) {
                return true;
            }
            int index = indexOfChild(current, viewGroup);
            for (int i = index + 1; i < viewGroup.getChildCount(); i++) {
                Rect viewRect = new Rect();
                // It is always the original view's rectangle that is tested against the siblings,
                // not the current ancestor's.
                view.getGlobalVisibleRect(viewRect);
                View otherView = viewGroup.getChildAt(i);
                Rect otherViewRect = new Rect();
                otherView.getGlobalVisibleRect(otherViewRect);
                if (otherView.isShown() && Rect.intersects(viewRect, otherViewRect)) {
                    return true;
                }
            }
            current = (View) viewParent;
            viewParent = current.getParent();
        }
        return false;
    }

    /**
     * dateView is the pager's primary card, whose image_layout takes part in the transition.
     */
    private void openDetail(View dateView) {
        if (dateView == null) {
            return;
        }
        ViewGroup imageView = dateView.findViewById(R.id.image_layout);
        ImageView headerView = dateView.findViewById(R.id.image);

        ActivityOptionsCompat optionsCompat;
        View toolbarView = getActivity().findViewById(R.id.toolbar);
        // The score view joins the shared-element pairs only while it is shown.
        if (scoreView.isShown()) {
            optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(imageView, getString(2131821095)),
                    new Pair<View, String>(toolbarView, getString(2131821100)),
                    new Pair<View, String>(titleView, getString(2131821096)),
                    new Pair<View, String>(scoreView, getString(2131821099)),
                    new Pair<View, String>(infoView, getString(2131821097))
            );
        } else {
            optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(imageView, getString(2131821095)),
                    new Pair<View, String>(toolbarView, getString(2131821100)),
                    new Pair<View, String>(titleView, getString(2131821096)),
                    new Pair<View, String>(infoView, getString(2131821097))
            );
        }
        Intent intent = new Intent(getActivity(), OPAlbumInfoActivity.class);
        intent.putExtra("album", items.get(currentPosition));
        // Example: a pager 1000 px high passes 880.0 as album_height.
        float height = viewPager.getHeight() * 88.0f / 100.0f;
        intent.putExtra("album_height", height);
        startActivity(intent, optionsCompat.toBundle());
    }

    private void hideProgress2() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showPlaybackError(int pageIndex, String title, String message) {
        // Steps back to the page before the failed one, never below 1. A failed page 3 sets
        // pageIndex to 2, so the next prefetch asks for page 3 again. Only a failure of page 1
        // shows the error view with a retry.
        this.pageIndex = Math.max(1, pageIndex - 1);
        this.loading = false;
        if (pageIndex == 1) {
            hideProgress2();
            statusHelper.showError(title, message, v -> retryLoad(v));
        }
    }

    @Override
    public void showProgress() {
        // Toggles loadingView, which is separate from progressBar, the bar used for the first page
        // load and retries.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected VodWhateverPresenter createPresenter() {
        return new VodWhateverPresenter();
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showResults(int pageIndex, List<Search.DataSectionBean.DataSectionItemBean> data) {
        loading = false;
        // An empty page fixes totalPages at the current pageIndex. A short page is the last one,
        // so page 2 returning 30 items sets both fields to 2 and stops prefetching. A full page
        // only advances pageIndex.
        if (ArrayUtils.isEmpty(data)) {
            this.totalPages = this.pageIndex;
        } else {
            if (data.size() < 50) {
                this.totalPages = pageIndex;
                this.pageIndex = pageIndex;
            } else {
                this.pageIndex = pageIndex;
            }
        }
        // Page 1 replaces the list and creates a new adapter, while later pages append. An empty
        // page 1 shows the default error view.
        if (pageIndex == 1) {
            if (ArrayUtils.isEmpty(data)) {
                hideProgress2();
                statusHelper.showDefaultError();
            } else {
                items.clear();
                items.addAll(data);
                hideProgress2();
                pagerAdapter = new ItemPagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                // Posted so transformPage runs after the pager has laid out its new adapter.
                viewPager.post(() -> transformPage());
            }
        } else {
            if (!ArrayUtils.isEmpty(data)) {
                items.addAll(data);
                // The adapter does not override getItemPosition, so existing pages are kept and
                // only the new ones are added.
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131493145;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view fields were assigned in onCreateView, which runs first. The request is posted
        // to the pager's queue and is skipped if no presenter exists.
        setupPager();
        showProgress2();
        statusHelper = new EmptyViewManager(getActivity(), container);
        // Set before the request so onPageSelected cannot start a second load of page 1.
        loading = true;
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.loadWhatever(pageIndex, 50);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_button) {
            // While idle the detail opens at once. While settling it is tried once more after 200
            // ms, and only if the pager is idle by then. Dragging ignores the click.
            if (items.size() > 0 && items.get(currentPosition) != null) {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    openDetail(pagerAdapter.getPrimaryView());
                } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                                openDetail(pagerAdapter.getPrimaryView());
                            }
                        }
                    }, 200);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.container = (ViewGroup) view.findViewById(R.id.container);
        this.progressBar = (OPProgressBar) view.findViewById(R.id.progress_bar);
        this.contentLayout = (ViewGroup) view.findViewById(R.id.content_layout);
        // Kept invisible until transformPage shows the first item.
        contentLayout.setVisibility(View.INVISIBLE);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.scoreView = (TextView) view.findViewById(R.id.score);
        this.infoView = (TextView) view.findViewById(R.id.info);
        this.castView = (TextView) view.findViewById(R.id.cast);
        this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        this.actionButton = (TextView) view.findViewById(R.id.action_button);
        this.loadingView = view.findViewById(R.id.loading_view);
        actionButton.setOnClickListener(this);
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The card is only stopped when the fragment becomes hidden, but the TV connection is
        // checked on every change.
        if(isHidden()){
            stopCurrentItem();
        }
        presenter.checkTvConnection();
    }

    @Override
    public void onStart() {
        super.onStart();
        TvLog.logDebug("OPWhateverFragment", "onStart");
        presenter.checkTvConnection();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCurrentItem();
    }

    /**
     * Creates a fresh OPWhateverItemView for each page without recycling, and destroyItem removes
     * it from the pager.
     */
    public class ItemPagerAdapter extends PagerAdapter {
        private View primaryView;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Search.DataSectionBean.DataSectionItemBean item = items.get(position);
            OPWhateverItemView itemView = new OPWhateverItemView(getActivity());
            // Binding is posted so container.getHeight() returns the laid-out height, and it is
            // skipped if the activity is gone by then.
            container.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        itemView.bind(container.getHeight(), item.getPoster(), item.getSiteCode());
                    }
                }
            });
            container.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playItem(itemView, item);
                }
            });
            return itemView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the current page's view, which onClick, openDetail and stopCurrentItem read
            // through getPrimaryView.
            primaryView = (View) object;
        }

        public View getPrimaryView() {
            return primaryView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so the page key is the view and is compared
            // by identity.
            return view == object;
        }

        private void playItem(OPWhateverItemView itemView, Search.DataSectionBean.DataSectionItemBean item) {
            ConnectAnalytics.getInstance().traceExplore(itemView, item);
            // A connected presenter starts playback with mode 4. Without a connection the
            // device-change activity opens instead.
            if (presenter.isConnected()) {
                presenter.startPlay(item, 4);
            } else {
                Intent intent = new Intent(getActivity(), OPChangeDeviceActivity.class);
                startActivity(intent);
            }
        }
    }
}
