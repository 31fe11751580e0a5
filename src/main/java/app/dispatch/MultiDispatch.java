/*
 * Wraps many single-method callbacks in one class, and the int mode fixed at construction picks
 * the behavior each callback runs. The behaviors are: device-type and target-SDK strings for
 * version components, turning cursors into values for an event store, encoding crash reports as
 * UTF-8 JSON bytes, window-inset padding and margins, component factories, JSON parsing of
 * build-id mappings and binary images, and storing an app version string. Callers must pair each
 * instance's mode with the interface they call it through. Beyond mode, the class writes to shared
 * static state: VersionRegistrar.instance and MyApplication.sAppVersion.
 */
package app.dispatch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;
import android.view.ViewGroup;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.activity.SettingsActivity;
import com.dalrato.norviren.app.MyApplication;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import components.ComponentContainer;
import components.ComponentFactory;
import components.RegistrarProcessor;

import event.Encoding;

import androidx.core.graphics.Insets;

import inject.Deferred;
import inject.Provider;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import json.JsonEncoder;

import model.BinaryImage;
import model.BuildIdMapping;
import model.CrashReport;

import persistence.EventStore;

import report.ReportJsonTransform;

import tasks.SuccessContinuation;
import tasks.SuccessListener;
import tasks.Task;
import tasks.Tasks;

import text.StringUtil;

import versions.LibraryVersion;
import versions.UserAgentPublisher;
import versions.VersionComponent;
import versions.VersionRegistrar;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MultiDispatch implements OnApplyWindowInsetsListener, SuccessListener, EventStore.Function,
		VersionComponent.VersionExtractor, ComponentFactory, Deferred.Handler, ReportJsonTransform.ObjectParser,
		SuccessContinuation,
		RegistrarProcessor {
	/**
	 * Every method switches on this value. A mode not listed in a given method runs that method's
	 * default branch, so one mode can pick a listed case in one method and fall to the default in
	 * another.
	 */
	public final int mode;

	public MultiDispatch(int mode) {
		this.mode = mode;
	}

	@Override
	public String extract(Context context) {
		String targetSdkVersion;
		String deviceKey = "";

		switch (mode) {
			default:
				int sdkInt = Build.VERSION.SDK_INT;

				// The checks run in order tv, watch, automotive, embedded, and the first match
				// wins; the result is an empty string when none match. The && stops the embedded
				// feature query from running below SDK 26.
				if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
					deviceKey = "tv";
				} else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
					deviceKey = "watch";
				} else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
					deviceKey = "auto";
				} else if (sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type" +
						".embedded")) {
					deviceKey = "embedded";
				}

				return deviceKey;

			case 11:
				ApplicationInfo applicationInfo = context.getApplicationInfo();

				if (applicationInfo != null)
					targetSdkVersion = String.valueOf(applicationInfo.targetSdkVersion);
				else
					targetSdkVersion = deviceKey;

				return targetSdkVersion;
		}
	}

	@Override
	public Object apply(Object object) {
		Object result;

		switch (mode) {
			default:
				CrashReport root = (CrashReport) object;

				JsonEncoder encoder = ReportJsonTransform.encoder;

				StringWriter writer = new StringWriter();

				try {
					encoder.encode(root, writer);
				} catch (IOException e) { }

				// The JSON text is taken from the writer and encoded as UTF-8 bytes.
				result = writer.toString().getBytes(Charset.forName("UTF-8"));
				break;
			case 6:
				Cursor n = (Cursor) object;

				Encoding encoding = EventStore.defaultEncoding;

				// Reads column 0 of the first row only, and gives 0 when the cursor has no rows.
				// Mode 9 below does the same read but gives null for an empty cursor, so callers
				// can tell "no row" apart from a stored 0.
				if (n.moveToNext())
					result = n.getLong(0);
				else
					result = 0L;

				break;
			case 7:
				n = (Cursor) object;

				encoding = EventStore.defaultEncoding;

				// True when the query returned at least one row; no row is read.
				result = n.getCount() > 0;

				break;

			case 8:
				n = (Cursor) object;

				encoding = EventStore.defaultEncoding;

				// Two passes: the first collects every blob and sums their lengths so the output
				// can be allocated once at its exact size; the second copies the blobs in row
				// order. For blobs of 3 and 5 bytes, the result is 8 bytes and the second blob
				// starts at offset 3. An empty cursor gives a zero-length array.
				final ArrayList<byte[]> buffers = new ArrayList<>();

				int length = 0;

				while (n.moveToNext()) {
					byte[] buffer = n.getBlob(0);

					buffers.add(buffer);

					length += buffer.length;
				}

				byte[] data = new byte[length];

				int pos = 0;

				for (int i = 0; i < buffers.size(); i++) {
					byte[] buffer = buffers.get(i);

					System.arraycopy(buffer, 0, data, pos, buffer.length);

					pos += buffer.length;
				}

				result = data;

				break;

			case 9:
				n = (Cursor) object;

				encoding = EventStore.defaultEncoding;

				if (n.moveToNext())
					result = n.getLong(0);
				else
					result = null;

				break;
		}

		return result;
	}

	@Override
	public List processRegistrar(ComponentRegistrar registrar) {
		return registrar.getComponents();
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
		WindowInsetsCompat windowInsetsCompat = windowInsets;

		WindowInsetsCompat result;

		switch (mode) {
			default:
				Map<Integer, Integer> example = SettingsPreferenceFragment.externalOutputKeyMap;

				Insets insets = windowInsets.getInsets(2);

				// Math.max keeps the larger value, so repeated dispatches do not stack. For
				// example, padding 16 with inset 24 becomes 24, while padding 32 with inset 24
				// stays 32. Top padding is never changed.
				view.setPadding(Math.max(view.getPaddingLeft(), insets.left), view.getPaddingTop(),
						Math.max(view.getPaddingRight(), insets.right), Math.max(view.getPaddingBottom(), insets.bottom));

				result = WindowInsetsCompat.CONSUMED;

				break;
			case 1:
				Set<String> unused1 = MainActivity.pendingIntentActions;

				insets = windowInsets.getInsets(1);

				// The view's layout params must be MarginLayoutParams; any other type throws
				// ClassCastException here.
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view
						.getLayoutParams();

				marginLayoutParams.leftMargin = insets.left;
				marginLayoutParams.topMargin = insets.top;
				marginLayoutParams.rightMargin = insets.right;

				view.setLayoutParams(marginLayoutParams);

				// The returned insets are reduced on all four sides, bottom included, although
				// only left, top and right become margins.
				result = windowInsetsCompat.inset(insets.left, insets.top, insets
						.right, insets.bottom);
				break;
			case 2:
				int unused2 = SettingsActivity.NO_REQUEST_CODE;

				insets = windowInsets.getInsets(1);

				marginLayoutParams = (ViewGroup.MarginLayoutParams) view
						.getLayoutParams();

				marginLayoutParams.leftMargin = insets.left;
				marginLayoutParams.topMargin = insets.top;
				marginLayoutParams.rightMargin = insets.right;

				view.setLayoutParams(marginLayoutParams);

				result = windowInsetsCompat.inset(insets.left, insets.top, insets
						.right, insets.bottom);
				break;
			case 4:
				int unused = MainFragment.TAG_INDEX;

				insets = windowInsets.getInsets(2);

				marginLayoutParams = (ViewGroup.MarginLayoutParams) view
						.getLayoutParams();

				marginLayoutParams.leftMargin = insets.left;
				marginLayoutParams.bottomMargin = insets.bottom;
				marginLayoutParams.rightMargin = insets.right;

				view.setLayoutParams(marginLayoutParams);

				// Returning the insets unchanged lets the view's children still receive them.
				result = windowInsets;

				break;
		}

		return result;
	}

	@Override
	public Object create(ComponentContainer scope) {
		Object result;

		switch (mode) {
			default:
				Set libraryVersions = scope.setOf(LibraryVersion.class);

				VersionRegistrar registrar = VersionRegistrar.instance;

				// The first read skips the lock once the registrar exists. The second read inside
				// the lock makes sure that threads which both saw null create only one instance.
				if (registrar == null) {
					synchronized (VersionRegistrar.class) {
						registrar = VersionRegistrar.instance;

						if (registrar == null)
							registrar = VersionRegistrar.instance = new VersionRegistrar();
					}
				}

				result = new UserAgentPublisher(libraryVersions, registrar);

				break;

			case 0:
				result = AbtRegistrar.a(scope);
				break;
			case 1:
				result = (ScheduledExecutorService) ExecutorsRegistrar.a.get();
				break;
			case 2:
				result = (ScheduledExecutorService) ExecutorsRegistrar.b.get();
				break;
			case 3:
				result = FirebaseInstallationsRegistrar.a(scope);
				break;
		}

		return result;
	}

	@Override
	public void handle(Provider provider) {}

	@Override
	public Object parse(JsonReader reader) throws IOException {
		Object result;

		switch (mode) {
			default:
				result = ReportJsonTransform.parseElement(reader);
				break;
			case 15:
				result = ReportJsonTransform.parseRecord(reader);
				break;
			case 16:
				result = ReportJsonTransform.parseItem(reader);
				break;
			case 17:
				JsonEncoder encoder = ReportJsonTransform.encoder;

				String buildId;
				String libraryName;
				String arch;

				// All three start as null so the check after the loop can tell which keys never
				// appeared. If a key repeats, its last value wins.
				libraryName = arch = buildId = null;

				reader.beginObject();

				while (reader.hasNext()) {
					String key = reader.nextName();
					switch (key) {
						default:
							// Unknown keys are skipped, so extra fields in the object are allowed.
							reader.skipValue();
							break;
						case "buildId":
							buildId = reader.nextString();
							if (buildId == null)
								throw new NullPointerException("Null buildId");
							break;
						case "libraryName":
							libraryName = reader.nextString();
							if (libraryName == null)
								throw new NullPointerException("Null libraryName");
							break;
						case "arch":
							arch = reader.nextString();
							if (arch == null)
								throw new NullPointerException("Null arch");
							break;
					}
				}

				reader.endObject();

				// Missing names are listed in the order arch, libraryName, buildId. For example,
				// an object with only "arch" throws "Missing required properties: libraryName
				// buildId".
				String missing = "";
				if (arch == null)
					missing = missing.concat(" arch");
				if (libraryName == null)
					missing = missing.concat(" libraryName");
				if (buildId == null)
					missing = StringUtil.concat(missing, " buildId");

				if (missing.isEmpty()) {
					result = new BuildIdMapping(arch, libraryName, buildId);
				} else {
					throw new IllegalStateException("Missing required properties:" + missing);
				}

				break;
			case 18:
				encoder = ReportJsonTransform.encoder;

				BinaryImage.Builder builder = new BinaryImage.Builder();

				reader.beginObject();

				while (reader.hasNext()) {
					String key = reader.nextName();

					switch (key) {
						default:
							reader.skipValue();
							break;
						case "uuid":
							// The uuid arrives Base64-encoded; its decoded bytes are read back as
							// text in CrashReport.CHARSET.
							byte[] bytes = Base64.decode(reader.nextString(), 2);

							builder.uuid = new String(bytes, CrashReport.CHARSET);

							break;
						case "name":
							String nextString = reader.nextString();
							if (nextString == null)
								throw new NullPointerException("Null name");
							builder.name = nextString;
							break;
						case "size":
							long nextLong = reader.nextLong();
							builder.size = nextLong;
							break;
						case "baseAddress":
							nextLong = reader.nextLong();
							builder.baseAddress = nextLong;
							break;
					}
				}

				// Keys that never appear leave their builder fields unset before build() runs.
				reader.endObject();

				result = builder.build();

				break;
		}

		return result;
	}

	@Override
	public Task then(Object ignored) {
		return Tasks.forResult(null);
	}

	@Override
	public void onSuccess(Object value) {
		MyApplication.sAppVersion = (String) value;
	}
}
