package com.raltalor.purple.storytellingengine.android.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.raltalor.purple.storytellingengine.android.layout.ContentStorage;
import com.raltalor.purple.storytellingengine.android.layout.DefaultLayout;
import com.raltalor.purple.storytellingengine.android.layout.DefaultResourceProvider;
import com.raltalor.purple.storytellingengine.android.layout.FitContainerLayout;
import com.raltalor.purple.storytellingengine.android.layout.MagazineLayout;
import com.raltalor.purple.storytellingengine.android.layout.PdfLayout;
import com.raltalor.purple.storytellingengine.android.view.ZoomablePagingScrollView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.ActionGroup;
import com.raltalor.purple.storytellingengine.android.widget.AppVersion;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.pdf.PdfModel;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupModel;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneController;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * This class provides utility methods to access the widget-tree.
 */
public final class WidgetTree {

    private WidgetTree() {
    }

    /**
     * Creates a {@link ContentStorage} corresponding to the given layout name.
     *
     * @param layoutName Name of the layout as declared in a publication.
     */
    public static ContentStorage createLayout(String layoutName) {
        // Matching is case-insensitive. A null or unknown name falls back to DefaultLayout.
        final ContentStorage payloadContext;
        if ("magazine".equalsIgnoreCase(layoutName)) {
            payloadContext = new MagazineLayout();
        } else if ("fit_container".equalsIgnoreCase(layoutName)) {
            payloadContext = new FitContainerLayout();
        } else if ("pdf".equalsIgnoreCase(layoutName)) {
            payloadContext = new PdfLayout();
        } else if ("fit_inside".equalsIgnoreCase(layoutName)) {
            payloadContext = new DefaultResourceProvider();
        } else {
            payloadContext = new DefaultLayout();
        }
        return payloadContext;
    }

    /**
     * Walks up the Widget tree and returns all {@link SceneModel}-ancestors in a stack. This is used
     * to compose the scene series, because each scene is actually a nested scene hierarchy:
     * <p><code>stage 1 : scene 1/scene 1-1</code></p>
     *
     * @param scene Scene to walk up from.
     * @return Stack of all scenes.
     */
    public static Deque<SceneModel> getSceneStack(SceneModel scene) {
        // The given scene is pushed first and each ancestor scene on top of it. The outermost
        // scene is therefore the head and the given scene the tail: for scene 1-1 inside scene 1,
        // pop() returns scene 1 first.
        Deque<SceneModel> scenes = new ArrayDeque<>();
        BaseWidget w = scene;
        scenes.push(scene);

        // Non-scene ancestors are walked through but not pushed.
        while (w.getParent() != null) {
            if (w.getParent() instanceof SceneModel) {
                scenes.push((SceneModel) w.getParent());
            }
            w = w.getParent();
        }

        return scenes;
    }

    /**
     * Searches all {@link StageController} under the given {@link SceneController}. This is done by
     * checking all controllers. If a controller is of type {@link PopupController} its controllers
     * are checked instead. Otherwise if the controller is of type {@link StageController} it is
     * added to the returned list.
     *
     * @param sceneController {@link SceneController} where controller is searched under.
     * @return List of all found {@link StageController} or an empty list.
     */
    public static List<StageController> getStagesIn(SceneController sceneController) {
        // Only one level is searched: stages directly under the scene, plus stages directly inside
        // a popup container. Deeper stages and stages inside non-popup containers are not
        // returned. Order follows the iteration order of getControllers().
        List<StageController> stages = new ArrayList<>();
        @SuppressWarnings({"rawtypes", "unchecked"})
        final Collection<AbstractWidgetController<? extends BaseWidget, ? extends View>> c = sceneController.getControllers().values();

        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : c) {
            // Both tests are needed: the controller must be a container and its widget must be a
            // PopupModel.
            if (controller instanceof ContainerWidgetController && controller.getWidget() instanceof PopupModel) {
                @SuppressWarnings({"rawtypes", "unchecked"})
                Map<String, AbstractWidgetController<? extends BaseWidget, ? extends View>> popupControllerList = ((ContainerWidgetController<?, ?>) controller).getControllers();
                if (!popupControllerList.isEmpty()) {
                    for (AbstractWidgetController<? extends BaseWidget, ? extends View> stController : popupControllerList.values()) {
                        if (stController instanceof StageController) {
                            stages.add((StageController) stController);
                        }
                    }
                }
            } else if (controller instanceof StageController) {
                stages.add((StageController) controller);
            }
        }
        return stages;
    }

    /**
     * Walk to the top of the tree and find the root stage of this widget.
     *
     * @param widget the widget to find the top most stage of
     * @return the {@link AppVersion} of the top most stage of this widget
     */
    public static AppVersion getRootStage(BaseWidget widget) {
        // Walk to the top of the tree and find the root stage of this widget
        while (widget.getParent() != null) {
            widget = widget.getParent();
        }
        // The top of the tree must be a Stage; a chain that ends at any other widget throws
        // IllegalStateException.
        if (widget instanceof Stage) {
            return ((Stage) widget).getAttributes();
        } else {
            throw new IllegalStateException("Root widget is not a STStage");
        }
    }

    /**
     * Finds a {@link AbstractWidgetController} with a certain widget id starting with the given controller.
     *
     * @return the first {@link AbstractWidgetController} with a matching widget id or null if none could be found.
     */
    public static AbstractWidgetController<? extends BaseWidget, ? extends View> findController(AbstractWidgetController<? extends BaseWidget, ? extends View> controller, String widgetId) {
        // Depth-first search that checks the controller itself before its children; the first
        // match in map iteration order wins. The widget's id must not be null.
        if (controller.getWidget().getWidgetId().equals(widgetId)) {
            return controller;
        }

        // Containers search their child controllers and stages search their scene controllers. Any
        // other controller is a leaf and ends this branch with null.
        if (controller instanceof ContainerWidgetController) {
            @SuppressWarnings({"rawtypes", "unchecked"})
            final Collection<AbstractWidgetController<? extends BaseWidget, ? extends View>> c =
                    ((ContainerWidgetController<?, ?>) controller).getControllers().values();
            for (AbstractWidgetController<? extends BaseWidget, ? extends View> childController : c) {
                @SuppressWarnings({"rawtypes", "unchecked"})
                final AbstractWidgetController<? extends BaseWidget, ? extends View> resultController = findController(childController, widgetId);
                if (resultController != null) {
                    return resultController;
                }
            }
        } else if (controller instanceof StageController) {
            for (SceneController sceneController : ((StageController) controller).getSceneControllers().values()) {
                @SuppressWarnings({"rawtypes", "unchecked"})
                final AbstractWidgetController<? extends BaseWidget, ? extends View> resultController = findController(sceneController, widgetId);
                if (resultController != null) {
                    return resultController;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Find a widget with the given widget name in the descendant tree of the given widget
     *
     * @param widget     root widget of the search
     * @param widgetName the widget name
     * @return the widget or null if not found
     */
    public static BaseWidget findWidgetByName(BaseWidget widget, String widgetName) {
        // check if the current widget has the requested name
        if (widgetName.equals(widget.getWidgetId())) {
            return widget;
        }

        // go down the widget tree if the current widget is a stage
        if (widget instanceof Stage) {
            // Depth-first in scene and child order. Only Stage scenes and SceneModel children are
            // descended into, so widgets beneath any other container are never found. widgetName
            // must not be null, but a widget without an id is allowed.
            List<SceneModel> scenes = ((Stage) widget).getScenes();
            for (SceneModel scene : scenes) {
                BaseWidget result = findWidgetByName(scene, widgetName);
                if (result != null) {
                    return result;
                }
            }
        }

        // go down the widget tree if the current widget is a scene.
        if (widget instanceof SceneModel) {
            List<STWidget> children = ((SceneModel) widget).getChildren();
            for (STWidget child : children) {
                BaseWidget result = findWidgetByName(child, widgetName);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Find a widget with the given alias in the descendant tree of the given widget
     *
     * @param widget the root widget of the search
     * @param alias  the alias
     * @return the widget or null if not found
     */
    public static BaseWidget findWidgetById(BaseWidget widget, String alias) {
        // check if the current widget has the requested alias
        if (alias.equals(widget.getAlias())) {
            return widget;
        }

        // go down the widget tree if the current widget is a stage
        if (widget instanceof Stage) {
            // Same traversal as findWidgetByName but matches getAlias(), so with duplicate aliases
            // the earliest in depth-first order is returned.
            List<SceneModel> scenes = ((Stage) widget).getScenes();
            for (SceneModel scene : scenes) {
                BaseWidget result = findWidgetById(scene, alias);
                if (result != null) {
                    return result;
                }
            }
        }

        // go down the widget tree if the current widget is a scene.
        if (widget instanceof SceneModel) {
            List<STWidget> children = ((SceneModel) widget).getChildren();
            for (STWidget child : children) {
                BaseWidget result = findWidgetById(child, alias);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    public static SceneModel getParentScene(BaseWidget widget) {
        // Starts at the parent, so a scene passed in yields its enclosing scene rather than
        // itself. Returns null when no ancestor is a scene.
        BaseWidget candidateParent = widget.getParent();
        while (candidateParent != null) {
            if (candidateParent instanceof SceneModel) {
                return (SceneModel) candidateParent;
            }

            candidateParent = candidateParent.getParent();
        }
        return null;
    }

    public static List<ZoomablePagingScrollView> getParentScrollViews(View view) {
        List<ZoomablePagingScrollView> results = new ArrayList<>();
        // Results are ordered from the nearest ancestor outward. A view with no parent yields an
        // empty list.
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof ZoomablePagingScrollView) {
                results.add((ZoomablePagingScrollView) parent);
            }
            parent = parent.getParent();
        }
        return results;
    }

    /**
     * Find all parent views of a certain type.
     *
     * @param view       the view that that was previously attached to the view hierarchy
     * @param clazz      the type of view to return
     * @param <T>        the type of view
     * @return a list of parent views with the given type
     */
    public static <T extends View> List<T> getParentViews(View view, Class<T> clazz) {
        List<T> results = new ArrayList<>();
        ViewParent parent = view.getParent();
        while (parent != null) {
            // Subclasses of clazz match too, so passing View returns every View ancestor. The
            // non-View root of the hierarchy never matches.
            if (clazz.isAssignableFrom(parent.getClass())) {
                @SuppressWarnings("unchecked")
                T result = (T) parent;
                results.add(result);
            }
            parent = parent.getParent();
        }
        return results;
    }

    public static ActionGroup findPropertyByName(BaseWidget widget, String customPropertyName) {
        List<ActionGroup> actionGroups = widget.getActionGroups();
        int childCount = actionGroups.size();
        // Returns the first group whose name equals customPropertyName, so later duplicates are
        // unreachable. customPropertyName must not be null.
        for (int i = 0; i < childCount; i++) {
            ActionGroup actionGroup = actionGroups.get(i);
            if (customPropertyName.equals(actionGroup.getName())) {
                return actionGroup;
            }
        }
        return null;
    }

    /**
     * Travel a widget hierarchy finding all the descendants of type and return them.
     * @param widget The root widget to travel.
     * @param modelClazz The class of the widget that want to fetch.
     * @param <T> The class that extends BaseWidget, to fetch.
     * @return The list of all widgets of type modelClazz that exist for widget parameter.
     * */
    public static <T> List<T> getDescendantsOfType(final BaseWidget widget, final Class<T> modelClazz) {
        List<T> list = new ArrayList<>(30);
        // Pre-order: the widget itself comes before its descendants. Each level builds its own
        // list and copies it into its caller's list.
        if (modelClazz.isAssignableFrom(widget.getClass())) {
            // noinspection unchecked
            list.add((T) widget);
        }

        // ContainerWidget is tested first, so a widget's scenes are walked only when it is not a
        // ContainerWidget.
        if (widget instanceof ContainerWidget) {
            final List<STWidget> children = ((ContainerWidget) widget).getChildren();
            for (int i = 0; i < children.size(); i++) {
                final STWidget child = children.get(i);
                list.addAll(getDescendantsOfType(child, modelClazz));
            }
        } else if (widget instanceof Stage) {
            final List<SceneModel> scenes = ((Stage) widget).getScenes();
            for (int i = 0; i < scenes.size(); i++) {
                STWidget s = scenes.get(i);
                list.addAll(getDescendantsOfType(s, modelClazz));
            }
        }
        return list;
    }

    /**
     * Finds all the PDF widgets in the stage and removes the widgets they refer to by name
     * from their parent containers.
     */
    public static Stage attachPdfWidgets(Stage mStage) {
        // The PDF widgets are collected before anything is removed, so detaching widgets does not
        // disturb this loop.
        List<PdfModel> pdfWidgets = getDescendantsOfType(mStage, PdfModel.class);
        for (int i = 0; i < pdfWidgets.size(); i++) {
            PdfModel pdfModel = pdfWidgets.get(i);
            String pdfWidgetName = pdfModel.getDocumentPath();
            if (pdfModel.getThumbnailRenderingEnabled() && !TextUtils.isEmpty(pdfWidgetName)) {
                BaseWidget widget = findWidgetByName(mStage, pdfWidgetName);
                // getDocumentPath() is looked up as a widget id anywhere in the stage. A value
                // that finds nothing, or finds a widget that is not an STWidget, is ignored.
                if (widget instanceof STWidget) {
                    BaseWidget parent = widget.getParent();
                    if (parent instanceof ContainerWidget) {
                        ((ContainerWidget) parent).removeChild((STWidget) widget);
                    } else {
                        // A match whose parent is not a ContainerWidget aborts the whole pass with
                        // an exception, and removals already made stay in place.
                        throw new IllegalStateException("Widget has an invalid parent " + parent);
                    }
                }
            }
        }
        // Returns the same stage instance, modified in place.
        return mStage;
    }
}
