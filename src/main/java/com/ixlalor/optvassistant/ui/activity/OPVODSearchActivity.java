/*
 * Runs the video search screen: typing shows suggestions, an empty box shows categories, and
 * submitting renders result sections. Keystrokes go through onQueryTextChange, which debounces
 * suggestion requests through messageHandler; suggestion taps and submits reach performSearch,
 * which asks SearchFilterPresenter for a section page. The presenter replies through the
 * SearchSuggestionsView callbacks (showSuggestions, showCategories, showSection and the three
 * error methods), each hiding the progress bar and toggling the suggestion list, empty text,
 * result container and EmptyViewManager. Result sections are built as horizontal lists, and
 * selectedAlbumAdapter keeps at most one album selected across all of them. Submits are also
 * reported to analytics through a join point built once in a static initializer.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.lib.widget.SearchView;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.lib.widget.button.OPFloatingActionButton;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.adapter.AlbumAdapter;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.manager.EmptyViewManager;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.presenter.SearchFilterPresenter;
import com.ixlalor.optvassistant.presenter.SearchSuggestionsView;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.widget.SpacingItemDecoration;
import com.ixlalor.tv.util.TvLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OPVODSearchActivity extends BaseBarActivity implements SearchSuggestionsView,
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnClickListener,
        View.OnScrollChangeListener {
    private Toolbar toolbar;
    private ScrollView scrollView;
    private ViewGroup contentView;

    /**
     * Carries the debounced "load suggestions" message (what == 1, obj = query text); pending
     * messages are removed whenever a newer query, a search or destruction makes them stale.
     */
    private Handler messageHandler;

    private ListView suggestionList;
    private TextView emptyView;
    private LinearLayout resultContainer;
    private SearchView searchView;
    private OPProgressBar progressBar;
    private OPFloatingActionButton fab;
    private AlbumAdapter selectedAlbumAdapter;

    private EditText searchEditText;
    private String currentQuery;
    /**
     * Set only while a tapped suggestion is written into the search box, so the resulting text
     * change does not schedule another suggestion load.
     */
    private boolean suppressQuery;
    /**
     * These paging values are passed to every section request and to each AlbumAdapter.
     */
    private int pageNumber = 1;
    private int pageSize = 15;
    private SearchFilterPresenter presenter;
    private EmptyViewManager statusManager;
    private SuggestionAdapter suggestionAdapter;

    @SuppressLint("HandlerLeak")
    public OPVODSearchActivity() {
        // Created in the constructor, this Handler binds to the looper of the constructing thread,
        // the main thread for an activity.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Runs 100 ms after the last keystroke: it requests suggestions, empties the
                    // old list, and switches the screen from results to the suggestion list.
                    case 1: {
                        showProgress();
                        presenter.loadSuggestions((String) msg.obj);
                        suggestionAdapter.clear();
                        suggestionAdapter.notifyDataSetChanged();

                        emptyView.setVisibility(View.GONE);
                        suggestionList.setVisibility(View.VISIBLE);
                        resultContainer.setVisibility(View.GONE);
                    }
                    break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Each section is rendered in response order; only the first and last positions get special
     * spacing and divider handling.
     */
    private void renderSections(List<Search.DataSectionBean> sections) {
        for (int i = 0; i < sections.size(); i++) {
            // With three sections, index 0 is first, index 2 is last, and a single section is
            // both.
            boolean firstGroup = (i == 0);
            boolean lastGroup = (i == sections.size() - 1);

            final Search.DataSectionBean section = sections.get(i);
            int sectionTemplate = section.getTemplate();
            switch (sectionTemplate) {
                // starring section
                case 5:
                    showStars(section, lastGroup);
                    break;

                default:
                    showVideos(sectionTemplate, firstGroup, lastGroup, section);
                    break;
            }
        }
    }

    private void showStars(Search.DataSectionBean section, boolean lastGroup) {
        // Inflating against resultContainer without attaching gives the view layout params while
        // leaving the add to the end of the method.
        final View sectionView = (View) getLayoutInflater().inflate(R.layout.search_star, resultContainer, false);

        TextView sectionTitleView = sectionView.findViewById(R.id.section_title);
        sectionTitleView.setText(R.string.search_starring);

        RecyclerView sectionListView = sectionView.findViewById(R.id.star_list);

        int padding = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_padding_space3);
        sectionListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Spacing between stars in the horizontal row comes from an item decoration rather than
        // item margins.
        sectionListView.addItemDecoration(new SpacingItemDecoration(0, padding));
        sectionListView.setAdapter(new StaffAdapter(section.getItemList()));

        // The last section hides its divider so no line trails the final group.
        if (lastGroup) {
            sectionView.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        resultContainer.addView(sectionView);
    }

    private void showVideos(int sectionTemplate, boolean firstGroup, boolean lastGroup,
                            Search.DataSectionBean section) {

        // Template 12 sections are built with the intro text off; all other templates keep it.
        final boolean showIntroText = sectionTemplate != 12;

        final View sectionView = (View) getLayoutInflater().inflate(R.layout.search_group, resultContainer, false);
        final TextView titleView = sectionView.findViewById(R.id.name);
        titleView.setText(section.getTitle().toUpperCase());

        final RecyclerView groupList = sectionView.findViewById(R.id.album_list);
        groupList.setHasFixedSize(true);

        int padding = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_padding_space2);
        groupList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        groupList.addItemDecoration(new SpacingItemDecoration(0, padding));

        final AlbumAdapter adapter = AlbumAdapter.createForSearch(this, section.getItemList(), showIntroText,
                pageSize);

        adapter.setListener(new AlbumAdapter.SelectionListener<Search.DataSectionBean.DataSectionItemBean>() {
            @Override
            public void onSelectionChanged(RecyclerView.Adapter selected, int sectionPos) {
                if (selectedAlbumAdapter != selected) {
                    if (selectedAlbumAdapter != null) {
                        selectedAlbumAdapter.setSelectedPosition(-1);
                    }

                    selectedAlbumAdapter = (AlbumAdapter) selected;
                }
            }

            @Override
            public void onItemClick(Search.DataSectionBean.DataSectionItemBean item, View view, int sectionPos) {
                selectSectionItem(adapter, item, sectionPos, sectionTemplate);
            }

            @Override
            public void onMoreClick() {
                // The keyword is read from the edit box at click time, so "more" uses whatever
                // text is currently typed.
                openCategoryPage(section.getTitle(), searchEditText.getText().toString(), section.getSearchCategorys());
            }

            @Override
            public void onEmptyClick() {

            }
        });

        groupList.setAdapter(adapter);

        // The params exist because the inflate call was given resultContainer; the first group
        // drops its top margin so results start flush with the container.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sectionView.getLayoutParams();
        if (firstGroup) {
            params.topMargin = 0;
        }

        if (lastGroup) {
            sectionView.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        resultContainer.addView(sectionView, params);
    }

    /**
     * Hides the soft keyboard when an ACTION_DOWN falls outside the focused EditText; any other
     * focused view, or none, is ignored.
     */
    public static void hideKeyboardOnTouchOutside(MotionEvent ev, View viewLayout, Activity activity) {
        try {
            if (viewLayout != null && viewLayout instanceof EditText) {
                int[] location = {0, 0};
                viewLayout.getLocationInWindow(location);
                // Example: a field at (40, 100) measuring 600×80 spans x 40–640 and y 100–180, so
                // a touch at raw y 300 lies outside and hides the keyboard.
                int left = location[0], top = location[1];
                int right = left + viewLayout.getWidth();
                int bottom = top + viewLayout.getHeight();
                if (ev.getRawX() < left || ev.getRawX() > right || ev.getRawY() < top
                        || ev.getRawY() > bottom) {
                    IBinder token = viewLayout.getWindowToken();
                    InputMethodManager inputManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            // Failures here are printed and swallowed so touch dispatch carries on.
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * On gaining focus the screen goes back to suggestion mode: errors are hidden, results and the
     * floating button disappear, and the current text is replayed through onQueryTextChange.
     */
    private void onSearchFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (statusManager.isShown()) {
                statusManager.hide();
            }

            // 如果已经输入了文字，屏蔽查询，不展示历史
            String editingString = searchEditText.getText().toString();
            // With an empty box the trending view is traced and the query reset; existing text is
            // left untouched.
            if (TextUtils.isEmpty(editingString)) {
                ConnectAnalytics.getInstance().traceSearchTrending("", false);
                searchView.setQuery("", false);
            }

            suggestionList.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            toolbar.setElevation(0);

            // A null or empty currentQuery loads categories; otherwise a debounced suggestion
            // request is scheduled.
            onQueryTextChange(currentQuery);
        }
    }

    /**
     * Retry for a category failure: reloads categories.
     */
    private void reloadHistory(View view) {
        statusManager.hide();
        showProgress();
        presenter.loadCategories();
    }

    /**
     * Retry for a suggestion failure: reloads suggestions for the stored query.
     */
    private void retryCurrentQuery(View view) {
        statusManager.hide();
        showProgress();
        presenter.loadSuggestions(currentQuery);
    }

    /**
     * Retry for a section failure: reruns the full search with the stored query.
     */
    private void retrySearch(View view) {
        statusManager.hide();
        showProgress();
        performSearch(currentQuery);
    }

    private void selectSectionItem(AlbumAdapter adapter, Search.DataSectionBean.DataSectionItemBean item, int row,
                                   int template) {
        // The click is traced before any branching, so it is recorded whether it plays, selects,
        // or opens device binding.
        ConnectAnalytics.getInstance().traceSearchResultWithPosition(adapter, item, row, template);
        if (presenter.isConnected()) {
            // A second tap on the selected item plays it at once; a first tap selects it, which
            // also triggers the cross-section reset, and starts playback with the section
            // template.
            if (adapter.isSelected(row)) {

                // 用当前选中项播放
                presenter.playSectionItem(item);
            } else {
                adapter.setSelectedPosition(row);
                presenter.startPlay(item, template);
            }
        } else {
            // 跳转绑定页面
            startActivity(new Intent(this, OPChangeDeviceActivity.class));
        }
    }

    private void performSearch(String keyword) {
        TvLog.logDebug("OPVODSearchActivity", "search, input=" + keyword);
        // A pending suggestion load is cancelled so it cannot switch the screen back to the
        // suggestion list after results are shown.
        messageHandler.removeMessages(1);

        emptyView.setVisibility(View.GONE);
        suggestionList.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        // Old sections are removed before the request so showSection's views replace rather than
        // append to them.
        resultContainer.removeAllViews();

        showProgress();
        presenter.loadSectionPage(keyword, pageNumber, pageSize);
    }

    private void openCategoryPage(String categoryName, String searchName, String searchCategorys) {
        Intent intent = new Intent(this, OPVODSearchByCategoryActivity.class);
        // The category page reads these three extras by key.
        intent.putExtra("searchTitle", categoryName);
        intent.putExtra("searchKeyword", searchName);
        intent.putExtra("searchCategorys", searchCategorys);
        startActivity(intent);
    }


    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSuggestions(String[] suggestions) {
        hideProgress();
        if (statusManager.isShown()) {
            statusManager.hide();
        }

        // The list is cleared and refilled so old suggestions are not mixed with new ones.
        suggestionAdapter.clear();
        suggestionAdapter.addAll(suggestions);
        suggestionAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSectionError(String errCode, String errMsg) {
        hideProgress();
        // Clearing focus on a section error keeps the focus handler from switching back to
        // suggestions over the error view.
        searchView.clearFocus();
        statusManager.showError(errCode, errMsg, view -> retrySearch(view));
    }

    @Override
    public void showSuggestionError(String errCode, String errMsg) {
        hideProgress();
        statusManager.showError(errCode, errMsg, view -> retryCurrentQuery(view));
    }

    @Override
    public void showCategoryError(String errCode, String errMsg) {
        hideProgress();
        emptyView.setVisibility(View.GONE);
        // Each error view gets a retry matching the request that failed: categories here,
        // suggestions and sections in the methods above.
        statusManager.showError(errCode, errMsg, (view) -> reloadHistory(view));
    }

    public boolean isSuppressingQuery() {
        return suppressQuery;
    }

    @Override
    public void showCategories(String[] suggestions) {
        hideProgress();

        suggestionAdapter.clear();
        suggestionAdapter.addAll(suggestions);
        suggestionAdapter.notifyDataSetChanged();
        // Categories show the empty-text view, while the suggestion and search paths hide it.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The event always continues to normal dispatch; the keyboard check only reacts to it.
            hideKeyboardOnTouchOutside(ev, getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showSection(String keyword, List<Search.DataSectionBean> sectionBeans) {
        hideProgress();
        // The floating button returns after any section reply, even one that shows the default
        // error.
        fab.setVisibility(View.VISIBLE);
        searchView.clearFocus();

        // A null or empty section list shows the default error instead of rendering nothing.
        if (ArrayUtils.isEmpty(sectionBeans)) {
            statusManager.showDefaultError();
        } else {
            if (statusManager.isShown()) {
                statusManager.hide();
            }

            renderSections(sectionBeans);
        }
    }

    class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.StaffViewHolder> {
        private List<Search.DataSectionBean.DataSectionItemBean> staffItems;

        public StaffAdapter(List<Search.DataSectionBean.DataSectionItemBean> staffItems) {
            this.staffItems = staffItems;
        }

        private void openStaffDetail(Search.DataSectionBean.DataSectionItemBean item) {
            // Each star tap is traced, then opens the detail screen with the item's content id and
            // title.
            ConnectAnalytics.getInstance().traceSearchResult(item);
            Intent intent = new Intent(OPVODSearchActivity.this, OPStaffDetailActivity.class);

            intent.putExtra("staffId", item.getContentId());
            intent.putExtra("staffName", item.getTitle());

            startActivity(intent);
        }

        @Override
        public void onBindViewHolder(StaffViewHolder holder, int position) {
            final Search.DataSectionBean.DataSectionItemBean item = staffItems.get(position);
            holder.nameView.setText(item.getTitle());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStaffDetail(item);
                }
            });
        }

        @Override
        public StaffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(OPVODSearchActivity.this).inflate(R.layout.search_star_item, parent,
                    false);

            return new StaffViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return staffItems.size();
        }

        class StaffViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;

            public StaffViewHolder(View view) {
                super(view);
                nameView = view.findViewById(com.ixlalor.optvassistant.R.id.text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // The floating button goes to the remote control when connected, otherwise to device
            // selection.
            startActivity(new Intent(this,
                    presenter.isConnected() ? OPRemoteActivity.class : OPChangeDeviceActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = findViewById(R.id.opToolbar);
        setToolbar(toolbar);

        scrollView = findViewById(R.id.scrollView);
        contentView = findViewById(R.id.content);
        emptyView = findViewById(R.id.empty_text);
        suggestionList = findViewById(R.id.list);
        resultContainer = findViewById(R.id.result_container);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        progressBar = findViewById(R.id.progress_spinner);
        // Scrolling the outer ScrollView drives the toolbar shadow in onScrollChange.
        findViewById(R.id.scrollView).setOnScrollChangeListener(this);

        suggestionAdapter = new SuggestionAdapter(this, R.layout.search_suggestion_item);
        suggestionList.setDivider(null);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener(this);

        // Error and empty states share the error_indication view through this manager.
        statusManager = new EmptyViewManager(this, findViewById(R.id.error_indication));

        presenter = new SearchFilterPresenter();
        presenter.attachView(this);

        showProgress();
        // The screen opens in category mode with a spinner until showCategories or
        // showCategoryError arrives.
        presenter.loadCategories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        toolbar.setFocusable(true);
        toolbar.setFocusableInTouchMode(true);

        // auto expand
        searchItem.expandActionView();

        searchView.setQueryHint(getString(R.string.search_keyword_hint));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            searchView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        searchView.setOnQueryTextListener(this);

        searchEditText = searchView.findViewById(R.id.search_src_text);

        int[] sytleAttrs = new int[]{
                R.attr.onePlusActionbarTitleColor, R.attr.oneplusActionbarDefaultTextColor
        };

        // The field's text and hint colors come from theme attributes; defaultColor is used when
        // an attribute is missing.
        TypedArray ta = getTheme().obtainStyledAttributes(sytleAttrs);

        final int defaultColor = 0xFF00FF;
        int searchTextColor = ta.getColor(0, defaultColor);
        int searchHintColor = ta.getColor(1, defaultColor);

        // The TypedArray is recycled once both colors are read.
        ta.recycle();

        searchEditText.setTextColor(searchTextColor);
        searchEditText.setHintTextColor(searchHintColor);

        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            onSearchFocusChange(view, hasFocus);
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search action closes the whole screen.
                finish();
                return false;
            }
        });

        return true;
    }

    class SuggestionAdapter extends ArrayAdapter<String> {
        public SuggestionAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId);
        }

        /**
         * The query is compiled as a case-insensitive regex and only its first match is colored,
         * e.g. query "man" in "Batman" colors characters 3 to 6.
         */
        private void highlightMatch(TextView textView, String text, String query) {
            TvLog.logDebug("OPVODSearchActivity",
                    String.format("highlight,pattern=%s, str=%s", query, text));
            Matcher matcher;
            try {
                matcher = Pattern.compile(query, Pattern.CASE_INSENSITIVE).matcher(text);
            } catch (Exception e) {
                TvLog.logError("OPVODSearchActivity", e.getMessage());
                return;
            }

            if (!matcher.find()) {
                textView.setText(text);
                return;
            }

            int start = matcher.start();
            int end = matcher.end();
            if (start == -1) {
                textView.setText(text);
                return;
            }

            int color = getResources().getColor(R.color.colorAccent);
            SpannableString highlight = new SpannableString(text);
            highlight.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(highlight);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView textView = (TextView) super.getView(position, convertView, parent);
            // With no query there is nothing to highlight, so the base row is returned as is.
            if (TextUtils.isEmpty(currentQuery)) {
                return textView;
            }

            String suggestionStr = getItem(position);
            highlightMatch(textView, suggestionStr, currentQuery);

            return textView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending debounced message is dropped so it cannot run against a destroyed activity.
        messageHandler.removeMessages(1);

        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        final String suggestion = suggestionAdapter.getItem(position);
        // The flag wraps setQuery so its text-change callback returns early, while the submit flag
        // still routes the suggestion through onQueryTextSubmit and performSearch.
        suppressQuery = true;
        ConnectAnalytics.getInstance().traceSearchTrending(suggestion, true);
        searchView.setQuery(suggestion, true);
        suppressQuery = false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // currentQuery is updated before any early return, so highlighting and retries follow the
        // latest text.
        currentQuery = newText;
        // 如果输入查询条件为空，则直接显示搜索历史
        if (TextUtils.isEmpty(newText)) {
            // Clearing the box cancels any pending suggestion load and falls back to categories.
            messageHandler.removeMessages(1);

            suggestionAdapter.clear();
            suggestionAdapter.notifyDataSetChanged();
            showProgress();

            if (statusManager.isShown()) {
                statusManager.hide();
            }

            presenter.loadCategories();
        } else {
            if (suppressQuery) {
                return true;
            }

            // Debounce: typing "a" then "ab" within 100 ms replaces the first message, so only
            // "ab" is requested.
            messageHandler.removeMessages(1);

            Message msg = messageHandler.obtainMessage(1);
            msg.obj = newText;
            messageHandler.sendMessageDelayed(msg, 100);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The join point pairs the static part from initJoinPoints with this activity and the
        // submitted query, then goes to analytics before the search runs.
        JoinPoint joinPoint = Factory.makeJP(querySubmitStaticPart, this, this, query);
        ConnectAnalytics.getInstance().traceSearch(joinPoint, query);
        performSearch(query);

        return true;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int olaScrollX, int oldScrollY) {
        // Uses the scrolled view itself, here the outer ScrollView, to decide between shadow and
        // flat toolbar.
        if (v.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0);
        }
    }

    // Builds the static join point for the execution of onQueryTextSubmit(String)
    private static void initJoinPoints() {
        Factory builder = new Factory("OPVODSearchActivity.java",
                OPVODSearchActivity.class);
        // The signature describes the public onQueryTextSubmit(String query) returning boolean;
        // the static part is built once and reused on every submit.
        querySubmitStaticPart = builder.makeSJP(
                "method-execution",
                builder.makeMethodSig("1",
                        "onQueryTextSubmit",
                        "com.ixlalor.optvassistant.ui.activity.OPVODSearchActivity",
                        "java.lang.String",
                        "query",
                        "",
                        "boolean"), 259);
    }


    static {
        initJoinPoints();
    }

    /**
     * This declaration has no initializer, so the value assigned by the earlier static block is
     * kept.
     */
    private static JoinPoint.StaticPart querySubmitStaticPart;
}
