// Stand-in for Realm Java (io.realm), whose database core is native Android code that can't load on the JVM:
// a plain in-memory object store. Every Realm instance of the process works on the one store, which lives as long
// as the application object (a new application starts with an empty store).
// Managed objects are the stored instances themselves, so a change made to one in a transaction is seen by
// every query. Objects are copied in and out field by field, linked objects and lists with them, and upserted
// by their @PrimaryKey. Change listeners are called on their thread's looper after each commit.
// There is no undo log: a transaction that fails keeps what it changed before the failure.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmModel>> store = new HashMap<>();
    private static final Set<RealmModel> managed = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<RealmModel> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static final ReentrantLock writeLock = new ReentrantLock();
    static long version;

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    public static void init(Context context) {
        synchronized (LOCK) {
            if (applicationContext != context.getApplicationContext()) {
                applicationContext = context.getApplicationContext();
                store.clear();
                managed.clear();
                deleted.clear();
                listeners.clear();
                version++;
            }
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        List<Listener> toNotify;
        synchronized (LOCK) {
            version++;
            toNotify = new ArrayList<>(listeners);
        }
        writeLock.unlock();
        for (Listener listener : toNotify) {
            listener.handler.post(listener::fire);
        }
    }

    /** Ends the write transaction; there is no undo log, so what it changed stays. */
    public void cancelTransaction() {
        writeLock.unlock();
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            writeLock.unlock();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    public void insertOrUpdate(RealmModel object) {
        copy(object, true);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object = newInstance(clazz);
        synchronized (LOCK) {
            add(object);
        }
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        E object = newInstance(clazz);
        synchronized (LOCK) {
            Field key = primaryKey(clazz);
            if (find(clazz, key, primaryKeyValue) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            set(key, object, primaryKeyValue);
            add(object);
        }
        return object;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (LOCK) {
            for (RealmModel object : new ArrayList<>(objects(clazz))) {
                remove(object);
            }
        }
    }

    /** Detached, deep copy of a managed object. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        synchronized (LOCK) {
            return detach(realmObject, new IdentityHashMap<>());
        }
    }

    public void refresh() {
        // every instance works on the one store: there is nothing to catch up on
    }

    @Override
    public void close() {
    }

    // ---- the store, for the other classes of the stand-in ----

    static boolean isManaged(RealmModel object) {
        synchronized (LOCK) {
            return managed.contains(object) || deleted.contains(object);
        }
    }

    static boolean isValid(RealmModel object) {
        synchronized (LOCK) {
            return !deleted.contains(object);
        }
    }

    static void deleteObject(RealmModel object) {
        checkInTransaction();
        synchronized (LOCK) {
            remove(object);
        }
    }

    /** What a managed list holds of an object added to it: the object copied into the store. */
    @SuppressWarnings("unchecked")
    static <E> E manage(E object) {
        if (object instanceof RealmModel && !isManaged((RealmModel) object)) {
            RealmModel model = (RealmModel) object;
            return (E) new Realm().copy(model, primaryKey(model.getClass()) != null);
        }
        return object;
    }

    static <E> List<E> snapshot(Class<E> clazz) {
        synchronized (LOCK) {
            List<E> result = new ArrayList<>();
            for (RealmModel object : objects(clazz)) {
                result.add(clazz.cast(object));
            }
            return result;
        }
    }

    /** The value of a (dotted) field path; lists on the way give all their elements' values. */
    static List<Object> values(Object object, String path) {
        List<Object> current = new ArrayList<>();
        current.add(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    continue;
                }
                Object value = get(field(o.getClass(), name), o);
                if (value instanceof List) {
                    next.addAll((List<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    static void addListener(Object owner, RealmChangeListener<?> listener) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Change listeners can only be added on a Looper thread.");
        }
        synchronized (LOCK) {
            listeners.add(new Listener(owner, listener, new Handler(looper)));
        }
    }

    static void removeListeners(Object owner, RealmChangeListener<?> listener) {
        synchronized (LOCK) {
            listeners.removeIf(l -> l.owner == owner && (listener == null || l.listener == listener));
        }
    }

    // ---- inside ----

    private static void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private <E extends RealmModel> E copy(E object, boolean update) {
        checkInTransaction();
        synchronized (LOCK) {
            return copy(object, update, new IdentityHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E copy(E object, boolean update, Map<RealmModel, RealmModel> done) {
        if (object == null || managed.contains(object)) {
            return object;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Class<E> clazz = (Class<E>) object.getClass();
        E target = null;
        Field key = primaryKey(clazz);
        if (key != null) {
            Object keyValue = get(key, object);
            target = find(clazz, key, keyValue);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + keyValue);
            }
        }
        if (target == null) {
            target = newInstance(clazz);
            add(target);
        }
        done.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                value = copy((RealmModel) value, update, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmModel ? copy((RealmModel) element, update, done) : element);
                }
                list.managed = true;
                value = list;
            }
            set(field, target, value);
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E detach(E object, Map<RealmModel, RealmModel> done) {
        if (object == null) {
            return null;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Class<E> clazz = (Class<E>) object.getClass();
        E copy = newInstance(clazz);
        done.put(object, copy);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                value = detach((RealmModel) value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmModel ? detach((RealmModel) element, done) : element);
                }
                value = list;
            }
            set(field, copy, value);
        }
        return copy;
    }

    private static List<RealmModel> objects(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /** Stores a new object; its lists become managed. */
    private static void add(RealmModel object) {
        for (Field field : fields(object.getClass())) {
            if (get(field, object) instanceof RealmList) {
                ((RealmList<?>) get(field, object)).managed = true;
            }
        }
        objects(object.getClass()).add(object);
        managed.add(object);
        version++;
    }

    /** Removes an object, and every link and list entry that points at it. */
    private static void remove(RealmModel object) {
        if (!managed.remove(object)) {
            return;
        }
        deleted.add(object);
        objects(object.getClass()).remove(object);
        for (List<RealmModel> objects : store.values()) {
            for (RealmModel holder : objects) {
                for (Field field : fields(holder.getClass())) {
                    Object value = get(field, holder);
                    if (value == object) {
                        set(field, holder, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(element -> element == object);
                    }
                }
            }
        }
        version++;
    }

    private static <E extends RealmModel> E find(Class<E> clazz, Field key, Object keyValue) {
        for (RealmModel object : objects(clazz)) {
            if (Objects.equals(get(key, object), keyValue)) {
                return clazz.cast(object);
            }
        }
        return null;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create " + clazz.getName(), e);
        }
    }

    /** The persisted fields: all but static, transient and @Ignore ones. */
    private static List<Field> fields(Class<?> clazz) {
        synchronized (fieldCache) {
            List<Field> fields = fieldCache.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                                && !field.isAnnotationPresent(Ignore.class) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                fieldCache.put(clazz, fields);
            }
            return fields;
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Listener {
        final Object owner;
        final RealmChangeListener<?> listener;
        final Handler handler;

        Listener(Object owner, RealmChangeListener<?> listener, Handler handler) {
            this.owner = owner;
            this.listener = listener;
            this.handler = handler;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void fire() {
            synchronized (LOCK) {
                if (!listeners.contains(this)) {
                    return;
                }
            }
            ((RealmChangeListener) listener).onChange(owner);
        }
    }
}
