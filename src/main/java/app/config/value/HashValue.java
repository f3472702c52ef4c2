/*
 * Describes a config hash value and picks the class of the ConfigHash it creates in one of three
 * ways. The first is a fixed valueClass. The second is a class looked up through a key field in
 * the parent hash. The third is none, when the value is lazy. resolveClass reads the key from the
 * parent hash and maps it through ClassFieldRegistry.typeFields, where entries are grouped by the
 * parent's class. newInstance uses this lookup only when the value is not lazy and has no fixed
 * class.
 */
package app.config.value;

import app.config.ClassFieldRegistry;
import app.diagnostics.AppLog;
import app.diagnostics.Strings;
import config.model.HasMessager;
import java.util.HashMap;
import java.util.Map;

import miv.libshared.core.config.objects.ConfigHash;

public class HashValue extends ClassValue {

    public HashValue(Class<?> valueClass) {
        super(ValueType.Hash,valueClass);
        lazy = false;
        cfgKey = null;
    }

    public HashValue() {
        // The no-argument form leaves the class unspecified and sets lazy to true.
        this(null,true);
    }

    public HashValue(Object key) {
        super(ValueType.Hash,null);
        // The key object is stored as its string form, so a null key throws NullPointerException.
        cfgKey = key.toString();
        lazy = false;
    }

    public final transient String cfgKey;
    public final transient boolean lazy;

    public HashValue(Class<?> valueClass, boolean lazy) {
        super(ValueType.Hash,valueClass);
        this.lazy = lazy;
        cfgKey = null;
    }

    @Override
    public Object convert(Object obj) {
        if (obj instanceof ConfigHash) {
            return obj;
        }
        return super.convert(obj);
    }

    /**
     * Returns null, after logging, whenever any lookup step fails. Example: with cfgKey "type", a
     * parent holding type "circle", and a registry entry for parentClass that maps "circle" to
     * some class, that class is returned.
     */
    public Class<?> resolveClass(Map<?,?> parent, Class<?> parentClass) {
        if (cfgKey == null) {
            return null;
        }
        Object keyObj = parent.get(cfgKey);
        if (keyObj == null) {
            AppLog.log("ERROR","Debug","showStackTrace", new Exception());
            AppLog.log("ERROR","ValueHash","key not found " + cfgKey + " " + parentClass.getName(),null);
            return null;
        }
        final String key = keyObj.toString();

        HashMap registry = ClassFieldRegistry.typeFields;
        Class<?> cfgClass;
        // The registry map is shared, so both reads happen while holding its lock.
        synchronized (registry) {
            HashMap map = (HashMap) registry.get(parentClass);
            if (map == null) {
                AppLog.log("ERROR","ConfigCustomObjectsClass","not exists " + parentClass.getName() + " " + key,null);
                cfgClass = null;
            } else {
                cfgClass = (Class<?>) map.get(key);
                if (cfgClass == null) {
                    AppLog.log("ERROR","ConfigCustomObjectsClass","not found " + key,null);
                }
            }
        }

        // This logs again after the specific "not found" messages above, so one failed lookup
        // writes two errors.
        if (cfgClass == null) {
            AppLog.log("ERROR","ValueHash", Strings.newBuilder("cfgClass not found ").append(cfgKey).toString(),null);
        }
        return cfgClass;
    }

    @Override
    public Object newInstance(HasMessager messager) {


        Class<?> vcls = this.valueClass;
        // In this branch the messager must be a ConfigHash or the cast throws. With no cfgKey,
        // resolveClass returns null and the hash is created without a class.
        if (!lazy && vcls == null) {
            vcls = ((ConfigHash)messager).getCfgClass();
            vcls = resolveClass((ConfigHash) messager,vcls);
        }
        return new ConfigHash(vcls,messager.getMessager(),lazy);
    }
}
