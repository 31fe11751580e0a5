package metadata;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.callbacks.CastFunction;
import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;

import app.callbacks2.ViewBinder;

import util.OptionalHelper;

import storage.CursorReader;
import storage.SqliteStore;

import java.util.Optional;

import java.util.Map;

import layout.LayoutChangeWatcher;

import report.QueryResult;

import com.google.android.material.color.utilities.Scheme;

/**
 * One object serves two roles. As a store operation it runs a raw SQL query, and as a layout
 * listener it recolors a view. The four fields are read as different types depending on which of
 * the two methods is called.
 */
public final class DatabaseQueryFunction implements LayoutChangeWatcher.Listener, SqliteStore.Operation {
    public final /* synthetic */ Object handler;
    public final /* synthetic */ Object input;
    public final /* synthetic */ Object extra;
    public final /* synthetic */ Object callback;

    public DatabaseQueryFunction(final Object handler, final Object input, final Object extra, final Object callback) {
        this.handler = handler;
        this.input = input;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final Object apply(final Object o) {
        final SqliteStore handler = (SqliteStore)this.handler;
        final String input = (String)this.input;
        final Map extra = (Map)this.extra;
        final QueryResult.Builder callback = (QueryResult.Builder)this.callback;
        final SQLiteDatabase database = (SQLiteDatabase)o;
        // Throws NullPointerException before the query is issued if the store is null.
        handler.getClass();
        // No bind arguments are passed, so the SQL text must be complete as given. The resulting
        // cursor is read by a CursorReader built from the store, the map and the builder.
        return (QueryResult)SqliteStore.readCursor(database.rawQuery(input, new String[0]), new CursorReader(handler, extra, callback));
    }

    @Override
    public final void bindTextColors(final Object o) {
        final MetadataDialogFragment metadataDialogFragment = (MetadataDialogFragment)this.handler;
        final Optional keyColorsMap = (Optional)this.input;
        final Optional valueColorsMap = (Optional)this.extra;
        final Scheme colors = (Scheme)this.callback;
        final View view = (View)o;
        final Map<Integer, MetadataDialogFragment.MetadataKeyInfo> general_KEYS = MetadataDialogFragment.GENERAL_KEYS;
        metadataDialogFragment.getClass();
        final int id = view.getId();
        // The TextView and MaterialButton checks are independent and both run on every call, so
        // one view can match either, both or neither.
        Optional.of(view)
                .filter(new ClassPredicate(TextView.class, 20))
                .map(new ClassCastFunction(TextView.class, 18)).ifPresent(new TextColorApplier(id, keyColorsMap, valueColorsMap));
        OptionalHelper.filterType(MaterialButton.class, 20, Optional.of(view))
                .map(new CastFunction(MaterialButton.class, 20)).ifPresent(new ViewBinder(metadataDialogFragment, 10, colors));
    }
}
