package net.ixlalor.shelf.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import net.ixlalor.shelf.card.adapter.ImageStyleAdapter;
import net.ixlalor.shelf.card.adapter.OperationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.ShelfLauncherProvider;

/** Posting a card to the launcher's shelf and deleting it; the SDK's adapters that write the card. */
@RunWith(RobolectricTestRunner.class)
public class ShelfCardTest {

    @Test
    public void aPostedCardStaysOnTheShelfUntilDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ShelfLauncherProvider.class, ShelfLauncherProvider.AUTHORITY);
        CardManager cards = CardManager.getInstance(context);
        Intent intent = new Intent("open").putExtra("launch_mode", "open_mode");
        Card.Action open = Card.Action.newActivity(intent);
        intent.putExtra("launch_mode", "screen_shot");
        Card card = new Card.Builder(new CustomStyle().setRootLayout(7).setAction(1, open)
                .setAction(2, Card.Action.newActivity(intent))).setTitle("TV").build();

        assertFalse(cards.post("token", "tvshelf", 0, card).isSuccess());
        Channel channel = new Channel("tvshelf", new Image(new ColorDrawable(Color.RED)),
                new ComponentName(context, CardProvider.class));
        assertTrue(ChannelManager.getInstance(context).registerChannel("token", channel).isSuccess());
        assertTrue(ChannelManager.getInstance(context).isChannelRegistered("tvshelf").isRegistered());
        assertTrue(cards.post("token", "tvshelf", 0, card).isSuccess());
        try (Cursor shelf = query(context)) {
            assertEquals(1, shelf.getCount());
            shelf.moveToFirst();
            String json = shelf.getString(2);
            assertTrue(json, json.contains("\"operation\":\"ACTIVITY\"") && json.contains("launch_mode=open_mode")
                    && json.contains("launch_mode=screen_shot"));
        }

        assertTrue(cards.delete("token", "tvshelf", 0).isSuccess());
        try (Cursor shelf = query(context)) {
            assertEquals(0, shelf.getCount());
        }
        assertFalse(cards.delete("token", "tvshelf", 0).isSuccess());
    }

    private static Cursor query(Context context) {
        return context.getContentResolver().query(Uri.parse("content://" + ShelfLauncherProvider.AUTHORITY),
                null, null, null, null);
    }

    @Test
    public void operationsAndImageStylesReadBackAsWritten() throws IOException {
        OperationAdapter operations = new OperationAdapter();
        for (Card.Action.Operation operation : Card.Action.Operation.values()) {
            assertEquals(operation, operations.fromJson(operations.toJson(operation)));
        }
        assertNull(operations.fromJson("\"LAUNCH\""));
        ImageStyleAdapter styles = new ImageStyleAdapter();
        for (ImageContentStyle.ImageStyle style : ImageContentStyle.ImageStyle.values()) {
            assertEquals(style, styles.fromJson(styles.toJson(style)));
        }
        assertNull(styles.fromJson("null"));
    }
}
