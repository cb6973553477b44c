package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;

/**
 * What a running page tells its host (the view listener of {@link EngineConfig}): a stage came on screen, a scene
 * came on screen, or an action that the engine does not run itself (a link, a jump to another page, ...) was
 * triggered.
 */
public interface EngineCallbacks {

    void onStageEvent(Stage stage);

    void onSceneEvent(SceneModel scene);

    void onActionEvent(BaseAction action);
}
