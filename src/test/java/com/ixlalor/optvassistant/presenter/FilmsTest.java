package com.ixlalor.optvassistant.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.ui.activity.OPAlbumInfoActivity;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.optvassistant.ui.activity.OPStaffDetailActivity;
import com.ixlalor.optvassistant.ui.activity.OPVODHistoryActivity;
import com.ixlalor.optvassistant.ui.activity.OPVODSearchActivity;
import com.ixlalor.optvassistant.ui.activity.OPVODSearchByCategoryActivity;
import com.ixlalor.optvassistant.ui.fragment.OPWhateverFragment;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean.DataSectionItemBean;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.transport.SslContextHolder;

import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.LoopbackServer;
import standin.TestNetwork;
import standin.VodServer;

/**
 * The films jobs through the app's presenters and screens, against the stand-in content server
 * (at the settings file's vod address, answering from its catalogue) and the stand-in TV.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmsTest {
    private static final List<String> TITLES = new ArrayList<>();
    /** The plain albums ("Short") added after the catalogue's */
    private static int shorts;

    private final Context context = RuntimeEnvironment.getApplication();
    private final VodWhateverPresenter browse = new VodWhateverPresenter();
    private final List<Integer> pages = new ArrayList<>();
    private final List<DataSectionItemBean> browsed = new ArrayList<>();
    /** The films tab's part (its presenter holds it weakly: the test keeps it) */
    private final SearchResultsView browseView = new SearchResultsView() {
        public void showPlaybackError(int pageNo, String desc, String desc2) { pages.add(-pageNo); }
        public void showResults(int pageNo, List<DataSectionItemBean> results) {
            pages.add(pageNo);
            browsed.addAll(results);
        }
        public void hideProgress() { }
        public void showProgress() { }
    };

    /**
     * The content server on the settings file's address (once); the network watched as the home
     * screen does once the privacy statement is accepted.
     */
    @Before
    public void startServers() throws Exception {
        if (TITLES.isEmpty()) {
            // the catalogue and plain albums after it, so that the films tab (50 a page) has a second page
            JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(VodServer.CATALOGUE)))).getAsJsonObject();
            JsonArray albums = catalogue.getAsJsonArray("albums");
            for (int i = albums.size(); i < 60; i++, shorts++) {
                JsonObject album = new JsonObject();
                album.addProperty("title", "Album " + i);
                album.addProperty("category", "Short");
                album.addProperty("poster", "image/poster/" + i + ".png");
                albums.add(album);
            }
            albums.forEach(album -> TITLES.add(album.getAsJsonObject().get("title").getAsString()));
            Path file = Files.createTempFile("catalogue", ".json");
            Files.write(file, catalogue.toString().getBytes(StandardCharsets.UTF_8));
            LoopbackServer.start(new URL(ServiceConstants.server("vod")).getPort(), new VodServer(file));
        }
        NetworkUtil.getInstance().init(context);
        browse.attachView(browseView);
    }

    /** The app connected to the stand-in TV (a plain-HTTP one), as TvControl leaves it after connecting. */
    private StandInTv connectTv() throws Exception {
        InetAddress address = StandInTv.settingAddress(context.getAssets().open("servers.properties"));
        StandInTv tv = new StandInTv(address, 547);
        tv.start();
        SslContextHolder.enabled = false;
        ApiConfig.host = address.getHostAddress();
        OPTVDevice device = new OPTVDevice(WifiDeviceInfo.newBuilder().ip(address.getHostAddress()).versionCode(547).build(), false);
        device.setSuccess();
        ControlModel.getInstance().bindDevice(device);
        return tv;
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the TextViews under view (those with the id, or all for 0). */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    @Test
    public void browseShowsTheFirstPageAndLoadsTheNext() {
        browse.loadWhatever(1, 5);
        await(() -> pages.size() == 1);
        browse.loadWhatever(2, 5);
        await(() -> pages.size() == 2);
        assertEquals(List.of(1, 2), pages);
        List<String> titles = new ArrayList<>();
        browsed.forEach(item -> titles.add(item.getTitle()));
        assertEquals(TITLES.subList(0, 10), titles);
    }

    /** The home screen as the launcher starts it, the consent accepted: the films tab first. */
    @Test
    public void theFilmsTabShowsTheFirstPageLoadsTheNextWhenSwipedNearItsEndAndOpensTheDetail() throws Exception {
        TestNetwork.showWifi(context);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, OPHomeActivity.class);
        OPHomeActivity home = Robolectric.buildActivity(OPHomeActivity.class, launcher).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> home.getFragmentManager().findFragmentByTag("OPWhateverFragment") != null);
        View tab = home.getFragmentManager().findFragmentByTag("OPWhateverFragment").getView();
        ViewPager pager = tab.findViewById(R.id.viewpager);
        TextView title = tab.findViewById(R.id.title);
        await(() -> pager.getAdapter() != null && TITLES.get(0).equals(title.getText().toString()));
        assertEquals(50, pager.getAdapter().getCount());

        pager.setCurrentItem(44, false);
        await(() -> TITLES.get(44).equals(title.getText().toString()));
        assertEquals(50, pager.getAdapter().getCount());
        pager.setCurrentItem(45, false);
        await(() -> pager.getAdapter().getCount() == TITLES.size());
        pager.setCurrentItem(TITLES.size() - 1, false);
        await(() -> TITLES.get(TITLES.size() - 1).equals(title.getText().toString()));

        // the card's tap with no TV connected, the search menu and the card's detail
        shadowOf(Looper.getMainLooper()).idle();
        ((OPWhateverFragment.ItemPagerAdapter) pager.getAdapter()).getPrimaryView().findViewById(R.id.posterView).performClick();
        assertEquals(OPChangeDeviceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_search);
        assertEquals(OPVODSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.action_button).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        OPAlbumInfoActivity screen = Robolectric.buildActivity(OPAlbumInfoActivity.class, detail).setup().get();
        assertEquals(TITLES.get(TITLES.size() - 1), ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void searchShowsASectionPerCategoryOrTheEmptyState() {
        OPVODSearchActivity screen = Robolectric.buildActivity(OPVODSearchActivity.class).setup().get();
        ViewGroup results = screen.findViewById(R.id.result_container);
        screen.onQueryTextSubmit("monsoon");
        await(() -> results.getChildCount() > 0);
        assertEquals(List.of("ROMANCE", "THRILLER"), texts(results, R.id.name));
        assertEquals(List.of("Monsoon Letters", "Glass Monsoon"), texts(results, R.id.title));

        screen.onQueryTextSubmit("nothing-like-this");
        String empty = screen.getString(R.string.vod_error_with_retry);
        await(() -> texts(screen.getWindow().getDecorView(), 0).contains(empty));
        assertEquals(0, results.getChildCount());
    }

    /** Leaving the search within the typing pause asks for no suggestions after the screen is gone. */
    @Test
    public void leavingTheSearchRightAfterTypingAsksForNoSuggestions() {
        ActivityController<OPVODSearchActivity> search = Robolectric.buildActivity(OPVODSearchActivity.class).setup();
        search.get().onQueryTextChange("mon");
        search.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A section's "more" cell opens its category's page, whose list loads its next page (paging 2). */
    @Test
    public void aSectionsMoreOpensItsCategoryPagedAsItScrolls() {
        OPVODSearchActivity search = Robolectric.buildActivity(OPVODSearchActivity.class).setup().get();
        ViewGroup results = search.findViewById(R.id.result_container);
        // the box opens expanded and focused: typed into and sent from the keyboard
        TextView box = search.findViewById(R.id.search_src_text);
        assertTrue(box.isShown() && box.hasFocus());
        box.setText("album");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> results.getChildCount() > 0);
        assertEquals(List.of("SHORT"), texts(results, R.id.name));
        RecyclerView row = results.findViewById(R.id.album_list);
        int more = row.getAdapter().getItemCount() - 1;
        row.layout(0, 0, 100_000, 1000);
        row.findViewHolderForAdapterPosition(more).itemView.performClick();

        Intent category = shadowOf(search).getNextStartedActivity();
        OPVODSearchByCategoryActivity screen = Robolectric.buildActivity(OPVODSearchByCategoryActivity.class, category).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // 30 a page: the second page follows once the first page's items are shown
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == shorts);
        list.scrollToPosition(shorts - 1);
        await(() -> texts(list, R.id.title).contains(TITLES.get(TITLES.size() - 1)));
    }

    @Test
    public void aPersonFoundBySearchOpensTheirDetailWithTheirAlbums() {
        OPVODSearchActivity search = Robolectric.buildActivity(OPVODSearchActivity.class).setup().get();
        ViewGroup results = search.findViewById(R.id.result_container);
        search.onQueryTextSubmit("arjun sethi");
        await(() -> results.findViewById(R.id.star_list) != null);
        RecyclerView people = results.findViewById(R.id.star_list);
        people.layout(0, 0, 100_000, 1000);
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        OPStaffDetailActivity screen = Robolectric.buildActivity(OPStaffDetailActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.id_items_recycler);
        await(() -> !texts(list, R.id.id_info_title).isEmpty());
        assertEquals(List.of("The Heron's Road", "Copper Sky", "Paper Kites", "Uncle Bhola's Wedding"),
                texts(list, R.id.id_info_title));
    }

    @Test
    public void playSendsTheAlbumToTheTvAndHistoryListsIt() throws Exception {
        StandInTv tv = connectTv();
        try {
            browse.loadWhatever(1, 1);
            await(() -> !browsed.isEmpty());
            // the detail screen's play button, as the films tab opens it
            Intent album = new Intent(context, OPAlbumInfoActivity.class).putExtra("album", browsed.get(0)).putExtra("album_height", 800f);
            Robolectric.buildActivity(OPAlbumInfoActivity.class, album).setup().get().findViewById(R.id.play_button).performClick();
            await(() -> !tv.state.history.isEmpty());
            assertEquals(TITLES.get(0), tv.state.history.get(0).get("title").getAsString());
            assertEquals(4, tv.state.history.get(0).get("template").getAsInt());

            OPVODHistoryActivity screen = Robolectric.buildActivity(OPVODHistoryActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.history_list);
            await(() -> !texts(list, R.id.title).isEmpty());
            assertEquals(List.of(TITLES.get(0)), texts(list, R.id.title));
        } finally {
            ControlModel.getInstance().bindDevice(null);
            tv.stop();
        }
    }
}
