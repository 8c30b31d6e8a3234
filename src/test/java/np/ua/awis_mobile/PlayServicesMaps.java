package np.ua.awis_mobile;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Stand-in for Google Play services' maps (a host program: the play-services-maps library hands every call to the map
 * that Play services runs, and loads it from Play services' package). Robolectric has no such package, so this shadow
 * of the library's loader hands it a stand-in map program: each SupportMapFragment/MapView gets a map that keeps what
 * the app draws (markers with their titles and positions, the camera, the listeners) and draws nothing; getMapAsync
 * answers on the main thread. Play services also reports itself available, and its geocoder finds the addresses
 * the backend replacement knows. Registered in robolectric.properties.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzbz", isInAndroidSdk = false)
public class PlayServicesMaps {

    /** The maps handed to the app, oldest first. */
    public static final List<GoogleMapStandIn> MAPS = new ArrayList<>();
    private static IInterface sCreator;

    /** The map program's entry point, which the library otherwise loads from Play services' package. */
    @Implementation
    protected static com.google.android.gms.maps.internal.zze zza(Context context) {
        if (sCreator == null) sCreator = remote(com.google.android.gms.maps.internal.zze.class, new Remote() {
            @Override
            Object answer(Object proxy, Method m, Object[] a) {
                Class<?> type = m.getReturnType();
                if (type == IMapFragmentDelegate.class || type == IMapViewDelegate.class) {
                    return remote(type, new MapHost((Context) ObjectWrapper.unwrap((IObjectWrapper) a[0])));
                }
                return type == ICameraUpdateFactoryDelegate.class ? remote(type, new CameraUpdates()) : NONE;
            }
        });
        return (com.google.android.gms.maps.internal.zze) sCreator;
    }

    @Resetter
    public static void reset() {
        MAPS.clear();
    }

    /** The maps the activity shows. */
    public static List<GoogleMapStandIn> mapsOf(Context activity) {
        List<GoogleMapStandIn> maps = new ArrayList<>();
        for (GoogleMapStandIn map : MAPS) if (map.context == activity) maps.add(map);
        return maps;
    }

    /** Play services is installed and up to date. */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Play services' geocoder, which the device's Geocoder asks: it finds a place among the addresses with coordinates
     * that the backend replacement holds (each word of the name in the address).
     */
    @Implements(Geocoder.class)
    public static class Places {

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            synchronized (backend.Server.class) {
                if (backend.Server.db != null) find(backend.Server.db, name, found, maxResults);
            }
            return found;
        }

        private static void find(JsonElement element, String name, List<Address> found, int maxResults) {
            if (element.isJsonArray()) for (JsonElement item : element.getAsJsonArray()) find(item, name, found, maxResults);
            if (!element.isJsonObject()) return;
            JsonObject place = element.getAsJsonObject();
            if (found.size() < maxResults && place.has("Latitude") && place.get("Address") instanceof JsonPrimitive
                    && words(place.get("Address").getAsString()).containsAll(words(name))) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, place.get("Address").getAsString());
                address.setLatitude(place.get("Latitude").getAsDouble());
                address.setLongitude(place.get("Longitude").getAsDouble());
                found.add(address);
            }
            for (Map.Entry<String, JsonElement> field : place.entrySet()) find(field.getValue(), name, found, maxResults);
        }

        private static List<String> words(String text) {
            return Arrays.asList(text.split("[\\s,.()]+"));
        }
    }

    /** A map: its markers, camera and listeners. */
    public static class GoogleMapStandIn extends Remote {
        public final Context context;
        public final List<MarkerStandIn> markers = new ArrayList<>();
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        final IGoogleMapDelegate delegate = remote(IGoogleMapDelegate.class, this);

        GoogleMapStandIn(Context context) {
            this.context = context;
            MAPS.add(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        Object answer(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "addMarker":
                    MarkerStandIn marker = new MarkerStandIn(this, (MarkerOptions) a[0]);
                    markers.add(marker);
                    return marker.delegate;
                case "clear":
                    markers.clear();
                    return null;
                case "getCameraPosition":
                    return camera;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) a[0])).apply(camera);
                    if (a.length > 1 && a[a.length - 1] != null) call(a[a.length - 1], "onFinish");
                    return null;
                default:
                    return NONE;
            }
        }

        /** A tap on the marker's info window, handed to the app's listener. */
        public void clickInfoWindow(MarkerStandIn marker) {
            call(values.get("OnInfoWindowClickListener"), null, marker.delegate);
        }
    }

    /** A marker: the options it was added with, then what the app changes. */
    public static class MarkerStandIn extends Remote {
        private static int sIds;
        final IInterface delegate = remote(com.google.android.gms.internal.maps.zzt.class, this);
        private final GoogleMapStandIn map;

        MarkerStandIn(GoogleMapStandIn map, MarkerOptions options) {
            this.map = map;
            values.put("Id", "m" + sIds++);
            values.put("Position", options.getPosition());
            values.put("Title", options.getTitle());
            values.put("Snippet", options.getSnippet());
            values.put("Visible", options.isVisible());
        }

        public String title() {
            return (String) values.get("Title");
        }

        public LatLng position() {
            return (LatLng) values.get("Position");
        }

        @Override
        Object answer(Object proxy, Method m, Object[] a) {
            if (!m.getName().equals("remove")) return NONE;
            map.markers.remove(this);
            return null;
        }
    }

    /** SupportMapFragment's or MapView's side of the map: its view and its map, handed over when asked. */
    static class MapHost extends Remote {
        private final GoogleMapStandIn map;

        MapHost(Context context) {
            map = new GoogleMapStandIn(context);
        }

        @Override
        Object answer(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "getMap":
                    return map.delegate;
                case "getMapAsync":
                    new Handler(Looper.getMainLooper()).post(() -> call(a[0], null, map.delegate));
                    return null;
                case "onCreateView":
                    return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext()));
                case "getView":
                    return ObjectWrapper.wrap(new FrameLayout(map.context));
                case "isReady":
                    return true;
                default:
                    return NONE;
            }
        }
    }

    /** Camera updates, each a change of the map's camera. */
    static class CameraUpdates extends Remote {
        @Override
        Object answer(Object proxy, Method m, Object[] a) {
            UnaryOperator<CameraPosition> update;
            switch (m.getName()) {
                case "newCameraPosition":
                    update = p -> (CameraPosition) a[0];
                    break;
                case "newLatLng":
                    update = p -> new CameraPosition((LatLng) a[0], p.zoom, p.tilt, p.bearing);
                    break;
                case "newLatLngZoom":
                    update = p -> new CameraPosition((LatLng) a[0], (Float) a[1], p.tilt, p.bearing);
                    break;
                case "newLatLngBounds":
                case "newLatLngBoundsWithSize":
                    update = p -> new CameraPosition(((LatLngBounds) a[0]).getCenter(), p.zoom, p.tilt, p.bearing);
                    break;
                case "zoomTo":
                    update = p -> new CameraPosition(p.target, (Float) a[0], p.tilt, p.bearing);
                    break;
                case "zoomBy":
                case "zoomByWithFocus":
                    update = p -> new CameraPosition(p.target, p.zoom + (Float) a[0], p.tilt, p.bearing);
                    break;
                case "zoomIn":
                case "zoomOut":
                    update = p -> new CameraPosition(p.target, p.zoom + (m.getName().equals("zoomIn") ? 1 : -1), p.tilt, p.bearing);
                    break;
                default:
                    update = p -> p;
            }
            return ObjectWrapper.wrap(update);
        }
    }

    /**
     * One side of a Play services interface: what a subclass answers, else a value kept by its setter (setX / getX,
     * isX), else an identity comparison, else a plain default (a further stand-in for an interface).
     */
    public static class Remote implements InvocationHandler {
        static final Object NONE = new Object();
        public final Map<String, Object> values = new HashMap<>();

        Object answer(Object proxy, Method m, Object[] a) {
            return NONE;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) {
            Object[] a = args == null ? new Object[0] : args;
            String name = m.getName();
            if (m.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? proxy == a[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : getClass().getSimpleName();
            }
            Object answer = answer(proxy, m, a);
            if (answer != NONE) return answer;
            Class<?> type = m.getReturnType();
            if (name.startsWith("set") && a.length == 1) {
                values.put(name.substring(3), a[0]);
                return type == boolean.class ? true : null;
            }
            String key = name.startsWith("is") ? name.substring(2) : name.startsWith("get") ? name.substring(3) : null;
            if (key != null && a.length == 0 && values.containsKey(key)) return values.get(key);
            if (a.length == 1 && m.getParameterTypes()[0] == m.getDeclaringClass()) return proxy == a[0];
            if (type == IObjectWrapper.class) return ObjectWrapper.wrap(a.length == 1 ? a[0] : a);
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (IInterface.class.isAssignableFrom(type)) return remote(type, new Remote());
            return null;
        }
    }

    static <T> T remote(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** Calls the app's callback (a Play services interface the library implements): the named method, or its only one. */
    static void call(Object callback, String name, Object... args) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                for (Method m : i.getDeclaredMethods()) {
                    if (m.getParameterCount() == args.length && !m.getName().equals("asBinder") && (name == null || name.equals(m.getName()))) {
                        try {
                            m.invoke(callback, args);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e.getCause());
                        }
                        return;
                    }
                }
            }
        }
    }
}
