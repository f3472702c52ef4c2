/*
 * Base of all config value kinds. It holds the default, title, optional custom UI class and
 * parameter, and UI type, which are set through chained setters returning this. Subclasses
 * override convert, isCompatible and newInstance. The versions here throw RuntimeException, so a
 * kind that does not override one of them rejects that call.
 */
package app.config.value;

import app.core.App;
import app.diagnostics.Strings;
import app.ui.ConfigAction;
import config.model.HasMessager;

public class Value {
    public Object def;

    public String title;
    /**
     * Transient fields are skipped by Java serialization.
     */
    private transient Class<ConfigAction> customUIClass;
    private transient Object customUIParam;
    private final ValueType type;

    private  UiType uiType;

    public transient boolean stat = true;

    public Value withTitleRes(int id) {
        // The title is resolved once, at call time, from the string resource id.
        this.title = App.getStringById(id);
        return this;
    }

    public Object convert(Object obj) {
        throw new RuntimeException(Strings.newBuilder("unsupported type ").append(this.getClass().getName()).toString());
    }

    public boolean isCompatible(Value value) {
        throw new RuntimeException("equals not implemented");
    }

    public Value(ValueType type) {
        this.type = type;
    }

    public Class<ConfigAction> getCustomUIClass() {
        return this.customUIClass;
    }

    public Object getCustomUIParam() {
        return this.customUIParam;
    }

    public UiType getUiType() {
        return this.uiType;
    }

    public Object newInstance(HasMessager messager) {
        throw new RuntimeException("newInstance not implemented");
    }

    public Value setCustomUIClass(Class<?> ui) {
        // Any class not assignable to ConfigAction throws before being stored.
        if (!ConfigAction.class.isAssignableFrom(ui)) {
            throw new RuntimeException("setCustomUIClass isAssignableFrom");
        }
        this.customUIClass = (Class)ui;
        return this;
    }

    public Value setCustomUIParam(Object param) {
        this.customUIParam = param;
        return this;
    }

    public Value setUiType(UiType type) {
        this.uiType = type;
        return this;
    }
}
