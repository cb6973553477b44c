package com.raltalor.purple.storytellingengine.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToNextSceneAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToSceneAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetModelTest {

    /** A container as a page document holds them (scenes and popups are the engine's own kinds). */
    static class Box extends ContainerWidget {
        @Override
        public String getWidgetType() {
            return "box";
        }
    }

    private static Box box(String id) {
        Box box = new Box();
        box.setId(id);
        return box;
    }

    @Test
    public void aSwipeGroupIsFoundByItsNameAndMakesTheWidgetInteractive() {
        Box scene = box("scene-1");
        assertFalse(scene.isInteractive());

        JumpToNextSceneAction next = new JumpToNextSceneAction();
        next.setLoop(true);
        ActionGroup swipeLeft = new ActionGroup("swipe_left");
        swipeLeft.addAction(next);
        scene.addActionGroup(swipeLeft);
        // a jump to the next scene runs by itself: it does not make the widget touchable
        assertFalse(scene.isInteractive());

        ActionGroup tap = new ActionGroup("tap");
        tap.addAction(new BaseAction() { });
        scene.addActionGroup(tap);
        assertTrue(scene.isInteractive());

        assertSame(swipeLeft, scene.getActionGroup("swipe_left"));
        assertNull(scene.getActionGroup("swipe_up"));
        assertSame(next, scene.getActionGroup("swipe_left").getActions().get(0));
    }

    @Test
    public void childrenKnowTheirContainerAndAreRemovedByIdentity() {
        Box stageScene = box("scene");
        Box first = box("same");
        Box second = box("same");
        stageScene.addChild(first);
        stageScene.addChild(second);
        assertSame(stageScene, first.getParent());
        assertEquals(first, second);

        assertTrue(stageScene.removeChild(second));
        assertEquals(1, stageScene.getChildren().size());
        assertSame(first, stageScene.getChildren().get(0));
        assertNull(second.getParent());
        assertFalse(stageScene.removeChild(second));
    }

    @Test
    public void anActionTellsItsListenersOnceWhenFinished() {
        JumpToSceneAction action = new JumpToSceneAction();
        List<BaseAction> finished = new ArrayList<>();
        BaseAction.ActionListener stage = finished::add;
        action.addListener(stage);
        action.addListener(stage);

        action.notifyListeners();
        action.notifyListeners();

        assertEquals(1, finished.size());
        assertSame(action, finished.get(0));
    }
}
