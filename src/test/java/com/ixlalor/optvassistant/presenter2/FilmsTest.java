package com.ixlalor.optvassistant.presenter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback2.ControlModel;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.ui.activity.OPStaffDetailActivity;
import com.ixlalor.optvassistant.ui.activity.OPVODHistoryActivity;
import com.ixlalor.optvassistant.ui.activity.OPVODSearchActivity;
import com.ixlalor.optvassistant.ui.activity.OPVODSearchByCategoryActivity;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean.DataSectionItemBean;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.transport.SslContextHolder;

import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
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

import standin.LoopbackServer;
import standin.VodServer;

/**
 * The films jobs through the app's presenters and screens, against the stand-in content server
 * (at the settings file's vod address, answering from its catalogue) and the stand-in TV.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmsTest {
    private static final List<String> TITLES = new ArrayList<>();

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
            LoopbackServer.start(new URL(ServiceConstants.server("vod")).getPort(), new VodServer(Paths.get(VodServer.CATALOGUE)));
            for (JsonElement album : JsonParser.parseString(new String(Files.readAllBytes(Paths.get(VodServer.CATALOGUE))))
                    .getAsJsonObject().getAsJsonArray("albums")) {
                TITLES.add(album.getAsJsonObject().get("title").getAsString());
            }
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

    @Test
    public void categoryPageShowsTheCategorysAlbums() {
        Intent intent = new Intent(context, OPVODSearchByCategoryActivity.class)
                .putExtra("searchTitle", "Drama").putExtra("searchKeyword", "tara").putExtra("searchCategorys", "Drama");
        OPVODSearchByCategoryActivity screen = Robolectric.buildActivity(OPVODSearchByCategoryActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> !texts(list, R.id.title).isEmpty());
        assertEquals(List.of("Quiet Harbour"), texts(list, R.id.title));
    }

    @Test
    public void personDetailListsTheirAlbums() {
        Intent intent = new Intent(context, OPStaffDetailActivity.class)
                .putExtra("staffId", "arjun-sethi").putExtra("staffName", "Arjun Sethi");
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
            browse.startPlay(browsed.get(0), 4);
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
