package com.raltalor.purple.android.kiosk.purple.promo;

import java.io.File;

import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.storytellingengine.android.provider.FileContentProvider;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\u001d\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\n\u0010\t\u001a\u0004\u0018\u00010\nH\u0014R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/promo/KioskPromoStorytellingContentProvider;",
        "Lcom/raltalor/purple/storytellingengine/android/provider/FileContentProvider;", "issueContentManager",
        "Lcom/raltalor/purple/android/kiosk/IssueContentManager;", "contentId", "", "contentVersion", "",
        "(Lcom/raltalor/purple/android/kiosk/IssueContentManager;Ljava/lang/String;I)V", "getBasePath", "Ljava/io/File;",
        "app-purple_release"})
public final class KioskPromoStorytellingContentProvider extends FileContentProvider {
    private final IssueStorage issueContentManager;
    private final String contentId;
    private final int contentVersion;
    
    public KioskPromoStorytellingContentProvider(IssueStorage issueContentManager, String contentId, int contentVersion) {
        super(null);
        
        this.issueContentManager = issueContentManager;
        this.contentId = contentId;
        this.contentVersion = contentVersion;
    }
    
    @Override
    protected File getBasePath() {
        return issueContentManager.getFile(contentId, contentVersion);
    }
}
