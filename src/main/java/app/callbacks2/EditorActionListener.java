/*
 * On an editor action, turns the field's text into a server name and stores it through
 * NameConsumer kind 1. It then posts TextViewRunnable(1) to the view and hands serverNameInput to
 * OptionalHelper.
 */
package app.callbacks2;

import android.view.KeyEvent;
import android.widget.TextView;

import app.callbacks.TextViewRunnable;
import app.callbacks.ValuePredicate;
import util.OptionalHelper;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.Optional;
import java.util.stream.Stream;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final MainFragment host;
    public EditorActionListener(MainFragment host) {
        this.host = host;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String name;
        int tagIndex = MainFragment.TAG_INDEX;
        MainFragment host = this.host;
        // Any step that yields nothing leaves name null; the last step cuts the name to the
        // layout's counter maximum and needs serverNameLayout to be set.
        name = (String) Stream.of(v.getText())
                .filter(new ValuePredicate(18))
                .findFirst()
                .map(new SwitchFunction(11))
                .map(new ValueExtractorFunction(5))
                .map(new TextTransform(host, 2))
                .orElse(null);

        // A null name reaches NameConsumer too, which then removes the stored server name.
        Optional.ofNullable(host.getContext())
                .ifPresent(new NameConsumer(name, 1));

        v.post(new TextViewRunnable(v, 1));

        OptionalHelper.handle(6, Optional.ofNullable(host.serverNameInput));
        // Returning false leaves the action unconsumed, so the default editor handling still runs.
        return false;
    }
}
