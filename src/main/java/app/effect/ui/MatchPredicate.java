/*
 * Predicate whose kind selects one of eight tests between the stored arg and the value being
 * tested. The caller must give arg, and the values tested, the types that kind expects, or the
 * casts throw ClassCastException.
 */
package app.effect.ui;

import android.content.SharedPreferences;
import android.util.Pair;

import app.callbacks2.FilterPredicate;
import app.telvinix.params.DmapTaggedParameter;

import com.dalrato.norviren.service.DacpClient;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.Objects;
import java.util.stream.Stream;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import metadata.MetadataDialogFragment;
import org.jboss.netty.channel.Channel;

public final class MatchPredicate<T> implements Predicate<T>
{

    @Override
    public boolean test(Object argument)
    {
        Object required;

        switch (kind)
        {
            // UUID equality, as used by AudioEffectFragment.isEffectEnabled; a null tested value
            // gives false.
            case 0:
            {
                final UUID type = (UUID) arg;
                required = (UUID) argument;
                return type.equals(required);
            }

            // True when the tested string equals the stored key info's key; a null tested string
            // throws NullPointerException.
            case 1:
            {
                final MetadataDialogFragment.MetadataKeyInfo metadataKeyInfo = (MetadataDialogFragment.MetadataKeyInfo) arg;
                final String notExplicitId = (String) argument;
                return notExplicitId.equals(metadataKeyInfo.key);
            }

            // True when the pair's first element is in the stored collection.
            case 2:
            {
                final Collection<String> effectTypes = (Collection<String>) arg;
                final Pair<String, Object> effectType = (Pair<String, Object>) argument;

                return effectTypes.contains(effectType.first);
            }

            // True when the stored preferences contain the tested key.
            case 3:
            {
                final SharedPreferences preferences = (SharedPreferences) arg;
                final String preferenceKey = (String) argument;
                return preferences.contains(preferenceKey);
            }

            // Enum constants are compared by identity.
            case 4:
            {
                final DacpClient.RemoteCommand servedCapability = (DacpClient.RemoteCommand) arg;
                final DacpClient.RemoteCommand commandEnum = (DacpClient.RemoteCommand) argument;

                return commandEnum == servedCapability;
            }

            // Negated: true when the capability is missing from the server's set.
            case 5:
            {
                final RaopMediaBrowserService.ActiveDacpServerIdentifier info = (RaopMediaBrowserService.ActiveDacpServerIdentifier) arg;
                final String mAvailableCapability = (String) argument;
                return !info.capableProperties.contains(mAvailableCapability);
            }

            case 6:
            {
                final DmapTaggedParameter.DmapTag mediaKeyType = (DmapTaggedParameter.DmapTag) arg;
                final Map.Entry<DmapTaggedParameter.DmapTag[], Object> dmapEntry = (Map.Entry<DmapTaggedParameter.DmapTag[], Object>) argument;
                // True when any tag in the entry's key array passes FilterPredicate kind 8 with
                // the stored tag.
                return Stream.of(dmapEntry.getKey()).anyMatch(new FilterPredicate(8, mediaKeyType));
            }

            // Every other kind compares channels and is true when their ids differ; Objects.equals
            // also copes with null ids.
            default:
            {
                final Channel packetSource = (Channel) arg;
                final Channel filterPacketBuffer = (Channel) argument;
                return !Objects.equals(filterPacketBuffer.getId(), packetSource.getId());
            }
        }
    }

    public final int kind;

    public final Object arg;

    public MatchPredicate(int kind, Object arg)
    {
        this.kind = kind;
        this.arg = arg;
    }
}
