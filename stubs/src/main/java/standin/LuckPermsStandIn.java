// Stand-in for the LuckPerms plug-in behind the served LuckPerms API: users, groups with weight and prefix, recalculation events.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.scheduler.BukkitScheduler;

public class LuckPermsStandIn {

    private static class UserData {
        String primary = "default";
        final Set<String> parents = new LinkedHashSet<>(List.of("default"));
    }

    private final Map<UUID, UserData> users = new ConcurrentHashMap<>();
    private final Set<String> groups = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> weights = new ConcurrentHashMap<>();
    private final Map<String, String> prefixes = new ConcurrentHashMap<>();
    private final List<Consumer<UserDataRecalculateEvent>> subscribers = new CopyOnWriteArrayList<>();
    private final BukkitScheduler scheduler;

    /** Registers the API with LuckPermsProvider, as the LuckPerms plug-in does when it starts. */
    public LuckPermsStandIn(BukkitScheduler scheduler) throws ReflectiveOperationException {
        this.scheduler = scheduler;
        groups.add("default");
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api());
    }

    /** An interface answered by method name; a method the plug-in never calls is refused. */
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> switch (method.getName()) {
            case "hashCode" -> System.identityHashCode(self);
            case "equals" -> self == args[0];
            case "toString" -> type.getSimpleName();
            default -> answers.apply(method.getName(), args);
        }));
    }

    private static UnsupportedOperationException unsupported(String method) {
        return new UnsupportedOperationException("LuckPerms stand-in: " + method);
    }

    @SuppressWarnings("unchecked")
    private LuckPerms api() {
        EventBus bus = proxy(EventBus.class, (m, a) -> {
            // Only subscribe(plugin, UserDataRecalculateEvent.class, handler) is accepted, and it
            // returns null, where the LuckPerms event bus returns an EventSubscription and takes
            // any event type.
            if (!m.equals("subscribe") || a.length != 3 || a[1] != UserDataRecalculateEvent.class) throw unsupported(m);
            subscribers.add((Consumer<UserDataRecalculateEvent>) a[2]);
            return null;
        });
        UserManager userManager = proxy(UserManager.class, (m, a) -> switch (m) {
            case "getUser" -> users.containsKey(a[0]) ? user((UUID) a[0]) : null;
            default -> throw unsupported(m);
        });
        GroupManager groupManager = proxy(GroupManager.class, (m, a) -> switch (m) {
            case "getGroup" -> groups.contains(a[0]) ? group((String) a[0]) : null;
            default -> throw unsupported(m);
        });
        return proxy(LuckPerms.class, (m, a) -> switch (m) {
            case "getEventBus" -> bus;
            case "getUserManager" -> userManager;
            case "getGroupManager" -> groupManager;
            default -> throw unsupported(m);
        });
    }

    private User user(UUID id) {
        UserData data = users.get(id);
        CachedMetaData meta = proxy(CachedMetaData.class, (m, a) -> switch (m) {
            // Gives only the prefix set on the user's primary group, where LuckPerms resolves the
            // prefix by priority from every group the user inherits.
            case "getPrefix" -> prefixes.get(data.primary);
            default -> throw unsupported(m);
        });
        CachedDataManager cached = proxy(CachedDataManager.class, (m, a) -> switch (m) {
            case "getMetaData" -> meta;
            default -> throw unsupported(m);
        });
        return proxy(User.class, (m, a) -> switch (m) {
            case "getUniqueId" -> id;
            case "getPrimaryGroup" -> data.primary;
            case "getCachedData" -> cached;
            // Lists only the parent groups as inheritance nodes, while LuckPerms also lists the
            // user's permission and meta nodes.
            case "getNodes" -> data.parents.stream().map(group -> proxy(InheritanceNode.class, (n, b) -> switch (n) {
                case "getGroupName" -> group;
                default -> throw unsupported(n);
            })).toList();
            default -> throw unsupported(m);
        });
    }

    private Group group(String name) {
        return proxy(Group.class, (m, a) -> switch (m) {
            case "getName" -> name;
            case "getWeight" -> weights.containsKey(name) ? OptionalInt.of(weights.get(name)) : OptionalInt.empty();
            default -> throw unsupported(m);
        });
    }

    /** LuckPerms loads a user when the player logs in. */
    public void join(UUID id) {
        users.putIfAbsent(id, new UserData());
    }

    /**
     * A console line after "lp": group G weight N | group G prefix TEXT | user ID primary G | user ID parent G.
     * Each fires a recalculation for the users it touches, off the main thread.
     */
    public void command(String[] words, UUID user) {
        boolean isGroup = words[1].equals("group");
        String group = isGroup ? words[2] : words[4];
        groups.add(group);
        if (isGroup && words[3].equals("weight")) weights.put(group, Integer.parseInt(words[4]));
        else if (isGroup && words[3].equals("prefix")) prefixes.put(group, String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
        else if (!isGroup && words[3].equals("primary")) {
            users.computeIfAbsent(user, id -> new UserData()).primary = group;
            users.get(user).parents.add(group);
        } else if (!isGroup && words[3].equals("parent")) users.computeIfAbsent(user, id -> new UserData()).parents.add(group);
        else throw new IllegalArgumentException("lp group <group> weight|prefix <value> | lp user <name> primary|parent <group>");
        users.forEach((id, data) -> {
            if (id.equals(user) || isGroup && data.parents.contains(group)) fire(id);
        });
    }

    private void fire(UUID id) {
        UserDataRecalculateEvent event = proxy(UserDataRecalculateEvent.class, (m, a) -> switch (m) {
            case "getUser" -> user(id);
            default -> throw unsupported(m);
        });
        scheduler.runTaskAsynchronously(null, () -> subscribers.forEach(s -> s.accept(event)));
    }
}
