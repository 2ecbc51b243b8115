package net.selsania.apputils.ui;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;

import org.jspecify.annotations.Nullable;

/**
 * A view created by a FXML file and possibly its associated css file.
 *
 * <ul>
 * <li>Add a FXML-file named after this class' simple name, stripped of a trailing {@code View}, lower
 * cased and with the {@code .fxml} extension into the same package as this class.</li>
 * <li>Optionally add a css-file with the same base name.</li>
 * <li>Optionally add a {@linkplain ResourceBundle} with the same base name in the same package.</li>
 * </ul>
 */

public abstract class FxmlView extends StackPane {

    /**
     * Set on the first load of the FXML; it holds null until then.
     */
    private final ObjectProperty<Object>   controlerProperty = new SimpleObjectProperty<>();
    private final Supplier<FXMLLoader> loader;
    private final @Nullable ResourceBundle resourceBundle;

    /**
     * Create an instance from the associated FXML file, optionally adds the classe's CSS-file and loads the
     * resourcebundle.
     * <p>
     * The subclass' name ending on {@code View} will be stripped from the class name, lower cased and the
     * resulting name used for the FXML/CSS resources. Controlers are created by their accessible default
     * constructor; otherwise use the {@linkplain #FxmlView(Function) other} ctor.
     */
    public FxmlView() {
        this(cls -> {
            try {
                return cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't instanciate " + cls, e);
            }
        });
    }

    /**
     * Create an instance from the associated FXML file, optionally adds the classe's CSS-file and
     * associates the returned controler class to this view.
     * <p>
     * The subclass' name ending on {@code View} will be stripped from the class name, lower cased and the
     * resulting name used for the FXML/CSS resources. The FXML file is loaded lazily on first access.
     *
     * @param controlerSource
     *            the controler resource function that produces a controler from it's class for injection via
     *            the controlerProperty
     */
    public FxmlView(Function<Class<?>, Object> controlerSource) {
        final var defaultEnding = "View";

        final var packageName = getClass().getPackageName();
        // For example, MainView gives "main", so main.fxml, main.css and the bundle
        // <package>.main. A name without the suffix is only lower cased.
        final var baseName = getClass().getSimpleName()
                .transform(s -> s.endsWith(defaultEnding)
                        ? s.substring(0, s.length() - defaultEnding.length())
                        : s)
                .toLowerCase(Locale.ROOT);
        final var fxmlResourceName = baseName + ".fxml";

        // The lookup is relative to the subclass's package. A missing FXML fails here at
        // construction, even though loading happens later.
        final var fxmlResource = getClass().getResource(fxmlResourceName);
        if (fxmlResource == null) {
            throw new IllegalStateException("Can't load resource " + packageName.replace('.', '/') + "/" + fxmlResourceName);
        }
        final var cssResource = getClass().getResource(baseName + ".css");
        // A missing bundle is allowed and leaves the loader without resources.
        resourceBundle = resourceBundleOrNull(packageName + "." + baseName);

        final AtomicReference<FXMLLoader> init = new AtomicReference<>();
        // Creates and loads the FXMLLoader on the first get(); later calls return the stored one.
        // If loading throws, nothing is stored and the next call tries again.
        loader = () -> init.updateAndGet(ref -> {
            if (ref == null) {
                ref = new FXMLLoader(fxmlResource, resourceBundle);
                // Every controller named in the FXML is produced by controlerSource.
                ref.setControllerFactory(controlerSource::apply);
                try {
                    ref.load();
                } catch (IOException ex) {
                    throw new IllegalStateException("Cannot load " + fxmlResource.toExternalForm(), ex);
                }
                controlerProperty.set(ref.getController());
                // The stylesheet is added to the loaded root, so the FXML root has to be a Parent.
                if (cssResource != null) {
                    ((Parent) ref.getRoot()).getStylesheets().add(cssResource.toExternalForm());
                }
            }
            return ref;
        });
        // Placed in a scene, this pane shows the loaded FXML root as its child.
        sceneProperty().addListener((observable, oldScene, scene) -> {
            if (scene != null && getChildren().isEmpty()) {
                getChildren().add(getView());
            }
        });
    }

    public <T> T controler(Class<T> reified) {
        // The class argument only fixes the type. The cast is unchecked, so a wrong class fails
        // with ClassCastException at the caller.
        return loader.get().getController();
    }

    public <T> T getControler() {
        return loader.get().getController();
    }

    public Optional<ResourceBundle> getResourceBundle() {
        return Optional.ofNullable(resourceBundle);
    }

    /**
     * Returns the associated view, loading it on first access.
     *
     * @return the associated view
     */
    public Parent getView() {
        return loader.get().getRoot();
    }

    private static @Nullable ResourceBundle resourceBundleOrNull(String name) {
        try {
            return ResourceBundle.getBundle(name);
        } catch (MissingResourceException ex) {
            return null;
        }
    }
}
