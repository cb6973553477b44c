package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Index;
import com.raltalor.purple.android.commons.bundle.SharingProperties;
import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.presenter.storytelling.HasIssuePagerFragmentComponent;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerConfiguration;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentComponent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.sequences.SequencesKt;
import mu.KLogging;

@Metadata(mv = {1, 1, 13}, d1 = {"\0\u0092\u0001\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\u0018\0 I2\u00020\u0001:\u0001IB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010(\u001a\u00020)2\u0006\u0010*\u001a\u00020+H\u0002J\u0010\u0010,\u001a\u00020-2\u0006\u0010.\u001a\u00020-H\u0002J\u0010\u0010/\u001a\u0002002\u0006\u00101\u001a\u000202H\u0002J\"\u00103\u001a\u0002002\u0006\u00104\u001a\u00020-2\u0006\u00105\u001a\u00020-2\b\u00106\u001a\u0004\u0018\u000107H\u0016J\u0010\u00108\u001a\u0002002\u0006\u0010*\u001a\u00020+H\u0016J\u0010\u00109\u001a\u0002002\u0006\u0010:\u001a\u00020;H\u0016J\u0012\u0010<\u001a\u0002002\b\u0010=\u001a\u0004\u0018\u00010>H\u0016J&\u0010?\u001a\u0004\u0018\u0001022\u0006\u0010@\u001a\u00020A2\b\u0010B\u001a\u0004\u0018\u00010C2\b\u0010=\u001a\u0004\u0018\u00010>H\u0016J\b\u0010D\u001a\u000200H\u0016J\u001a\u0010E\u001a\u0002002\u0006\u00101\u001a\u0002022\b\u0010=\u001a\u0004\u0018\u00010>H\u0016J\u0010\u0010F\u001a\u0002002\u0006\u0010G\u001a\u00020)H\u0002J\u0010\u0010H\u001a\u0002002\u0006\u0010\r\u001a\u00020\u0006H\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082.\u00a2\u0006\u0002\n\0R\u001e\u0010\u0007\u001a\u00020\b8\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\t\u0010\n\"\u0004\b\u000b\u0010\fR \u0010\r\u001a\b\u0012\u0004\u0012\u00020\u000f0\u000eX\u0086.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0010\u0010\u0011\"\u0004\b\u0012\u0010\u0013R\u001b\u0010\u0014\u001a\u00020\u00158BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0018\u0010\u0019\u001a\u0004\b\u0016\u0010\u0017R\u001e\u0010\u001a\u001a\u00020\u001b8\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001c\u0010\u001d\"\u0004\b\u001e\u0010\u001fR\u0010\u0010 \u001a\u0004\u0018\u00010!X\u0082\u000e\u00a2\u0006\u0002\n\0R\u001e\u0010\"\u001a\u00020#8\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b$\u0010%\"\u0004\b&\u0010'\u00a8\u0006J"}, d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiPageShareDialogFragment;", "Lcom/raltalor/purple/android/commons/PurpleBaseDialogFragment;", "()V", "frameLayout", "Landroid/widget/FrameLayout;", "initialPageId", "", "issuePagerConfiguration", "Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerConfiguration;", "getIssuePagerConfiguration", "()Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerConfiguration;", "setIssuePagerConfiguration", "(Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerConfiguration;)V", "pages", "", "Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiSharePage;", "getPages", "()Ljava/util/List;", "setPages", "(Ljava/util/List;)V", "pagesAdapter", "Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiPageShareAdapter;", "getPagesAdapter", "()Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiPageShareAdapter;", "pagesAdapter$delegate", "Lkotlin/Lazy;", "purpleContentProvider", "Lcom/raltalor/purple/android/commons/content/PurpleContentProvider;", "getPurpleContentProvider", "()Lcom/raltalor/purple/android/commons/content/PurpleContentProvider;", "setPurpleContentProvider", "(Lcom/raltalor/purple/android/commons/content/PurpleContentProvider;)V", "selectionUpdatesDisposable", "Lio/reactivex/disposables/Disposable;", "sharingManager", "Lcom/raltalor/purple/android/presenter/storytelling/sharing/SharingManager;", "getSharingManager", "()Lcom/raltalor/purple/android/presenter/storytelling/sharing/SharingManager;", "setSharingManager", "(Lcom/raltalor/purple/android/presenter/storytelling/sharing/SharingManager;)V", "getIssuePagerFragmentComponent", "Lcom/raltalor/purple/android/presenter/storytelling/IssuePagerFragmentComponent;", "context", "Landroid/content/Context;", "getSpanCount", "", "orientation", "initView", "", "view", "Landroid/view/View;", "onActivityResult", "requestCode", "resultCode", "data", "Landroid/content/Intent;", "onAttach", "onConfigurationChanged", "newConfig", "Landroid/content/res/Configuration;", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onStart", "onViewCreated", "performInjection", "component", "sharePages", "Companion", "app-purple_release"})
public final class MultiPageShareDialogFragment extends PurpleBaseDialogFragment  {
	
	static final  KProperty[] propertyReferences = {(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MultiPageShareDialogFragment.class), "pagesAdapter", "getPagesAdapter()Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiPageShareAdapter;"))};
	public static final  Companion  Companion = new Companion();
	public static final String TAG;
	public IssuePagerConfiguration issuePagerConfiguration;
	public SharingManager sharingManager;
	public PurpleContentProvider purpleContentProvider;
	public List<MultiSharePage> pages;
	private  FrameLayout frameLayout;
	private  Disposable selectionUpdatesDisposable;
	private  String initialPageId;
	private HashMap viewCache;
  private final Lazy pagesAdapterDelegate;


	
	@Metadata(mv = {1, 1, 13}, d1 = {"\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002"}, d2 = {"<anonymous>", "Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiPageShareAdapter;", "invoke"}) 
	final class PagesAdapterFactory extends Lambda implements Function0 {   
		
		@Override 
		public Object invoke() {
			return createAdapter();
		}
		
		
		public final MultiPageShareAdapter createAdapter() {
			final Context context = MultiPageShareDialogFragment.this.requireContext();
			Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
			final List<MultiSharePage> pages = MultiPageShareDialogFragment.this.getPages();
			final PurpleContentProvider purpleContentProvider = MultiPageShareDialogFragment.this.getPurpleContentProvider();
			return new MultiPageShareAdapter(context, pages, purpleContentProvider);
		}
		
		
		PagesAdapterFactory() {
			super(0);
		} 
	}
	
	
	
	@Metadata(mv = {1, 1, 13}, d1 = {"\0\u0010\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0005"}, d2 = {"<anonymous>", "", "it", "Lcom/raltalor/purple/android/commons/bundle/Content;", "kotlin.jvm.PlatformType", "invoke"}) 
	final class SharablePageFilter extends Lambda implements Function1 {   
		
		@Override 
		public Object invoke(Object o) {
			return isSharable((Content)o);
		}
		
		
		// Without sharing enabled for all pages, only pages with own sharing properties are offered.
		public final boolean isSharable(Content content) {
			if (!MultiPageShareDialogFragment.this.getIssuePagerConfiguration().isSharingEnabledForAllPages()) {
				if (content.getSharing() == null) {
					return false;
				}
			}
			return true;
		}
		
		
		SharablePageFilter() {
			super(1);
		} 
	}
	
	
	
	@Metadata(mv = {1, 1, 13}, d1 = {"\0\u0010\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0005"}, d2 = {"<anonymous>", "Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiSharePage;", "it", "Lcom/raltalor/purple/android/commons/bundle/Content;", "kotlin.jvm.PlatformType", "invoke"}) 
	final class ContentToSharePageMapper extends Lambda implements Function1 {   
		
		@Override 
		public Object invoke(Object o) {
			return map((Content)o);
		}
		
		
		public final MultiSharePage map(Content content) {
			String id = content.getId();
			String alias = content.getAlias();
			String pageLabel = content.getPageLabel();
			int pageIndex = content.getPageIndex();
			SharingProperties sharing = content.getSharing();
			String thumbnailUrl = content.getThumbnailUrl();
			boolean selected = Intrinsics.areEqual((Object)content.getId(), (Object)MultiPageShareDialogFragment.this.initialPageId);
			return new MultiSharePage(id, alias, pageLabel, pageIndex, sharing, thumbnailUrl, selected);
		}
		
		
		ContentToSharePageMapper() {
			super(1);
		} 
	}
	
	
	
	@Metadata(mv = {1, 1, 13}, d1 = {"\0*\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0007\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u0007H\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\tX\u0082T\u00a2\u0006\u0002\n\0R\u0010\u0010\n\u001a\u00020\u00078\u0006X\u0087\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000e"}, d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiPageShareDialogFragment$Companion;", "Lmu/KLogging;", "()V", "ALPHA_DISABLED", "", "ALPHA_ENABLED", "ARG_PAGE_ID", "", "REQUEST_CODE", "", "TAG", "newInstance", "Lcom/raltalor/purple/android/presenter/storytelling/sharing/MultiPageShareDialogFragment;", "pageId", "app-purple_release"}) 
	public static final class Companion extends KLogging {
		
		public final MultiPageShareDialogFragment newInstance(final String pageId) {
			Intrinsics.checkParameterIsNotNull(pageId, "pageId");
			MultiPageShareDialogFragment fragment = new MultiPageShareDialogFragment();
			Bundle args = new Bundle();
			args.putString("ARG_PAGE_ID", pageId);
			fragment.setArguments(args);
			return fragment;
		}
		
		
		private Companion() {
			
		} 
	}
	
	
	static {
		final String simpleName = MultiPageShareDialogFragment.class.getSimpleName();
		Intrinsics.checkExpressionValueIsNotNull(simpleName, "MultiPageShareDialogFrag\u2026nt::class.java.simpleName");
		TAG = simpleName;
	}
	
	public static MultiPageShareDialogFragment newInstance(final String pageId) {
		return Companion.newInstance(pageId);
	}

	public MultiPageShareDialogFragment() {
		super();
    this.pagesAdapterDelegate = LazyKt.lazy(new PagesAdapterFactory());
	}
	
	public final IssuePagerConfiguration getIssuePagerConfiguration() {
		IssuePagerConfiguration configuration = this.issuePagerConfiguration;
		if ((configuration == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("issuePagerConfiguration");
		}
		return configuration;
	}
	
	public final SharingManager getSharingManager() {
		SharingManager manager = this.sharingManager;
		if ((manager == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("sharingManager");
		}
		return manager;
	}
	
	public final PurpleContentProvider getPurpleContentProvider() {
		PurpleContentProvider provider = this.purpleContentProvider;
		if ((provider == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("purpleContentProvider");
		}
		return provider;
	}
	
	public final List<MultiSharePage> getPages() {
		List<MultiSharePage> list = this.pages;
		if ((list == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("pages");
		}
		return list;
	}
	
	
	@Override
	public void onAttach(final Context context) {
      IssuePagerFragmentComponent component = this.getIssuePagerFragmentComponent(context);
			this.performInjection(component);
			super.onAttach(context);
	}
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getArguments().getString("ARG_PAGE_ID");
		if ((id == null)) {
			Intrinsics.throwNpe();
		}
		this.initialPageId = id;
		IssuePagerConfiguration configuration = this.issuePagerConfiguration;
		if ((configuration == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("issuePagerConfiguration");
		}
		ContentBundle contentBundle = configuration.getContentBundle();
		Intrinsics.checkExpressionValueIsNotNull(contentBundle, "issuePagerConfiguration.contentBundle");
		Index index = contentBundle.getIndex();
		Intrinsics.checkExpressionValueIsNotNull(index, "issuePagerConfiguration.contentBundle.index");
		List<Content> contents = index.getContents();
		Intrinsics.checkExpressionValueIsNotNull(contents, "contents");
		this.pages = SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence((Iterable)contents), (Function1)new SharablePageFilter()), (Function1)new ContentToSharePageMapper()));
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view;
		Intrinsics.checkParameterIsNotNull(inflater, "inflater");
		this.frameLayout = new FrameLayout((Context)this.requireActivity());
		FrameLayout frameLayout = this.frameLayout;
		if ((frameLayout == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("frameLayout");
		}
		frameLayout.addView(LayoutInflater.from(this.getContext()).inflate(AppResources.LayoutIds.dialog_multi_page_share, (ViewGroup)null, false));
		frameLayout = this.frameLayout;
		if ((frameLayout == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("frameLayout");
		}
		view = (View)frameLayout;
		return view;
	}
	
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(view, "view");
		super.onViewCreated(view, savedInstanceState);
		this.initView(view);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = this.getDialog();
		if ((dialog == null)) {
			Intrinsics.throwNpe();
		}
		Window window = dialog.getWindow();
		int windowWidth = -1;
		int windowHeight = -2;
		if ((window == null)) {
			Intrinsics.throwNpe();
		}
		window.setLayout(windowWidth, windowHeight);
		dialog = this.getDialog();
		if ((dialog == null)) {
			Intrinsics.throwNpe();
		}
		window = dialog.getWindow();
		if ((window == null)) {
			Intrinsics.throwNpe();
		}
		Drawable backgroundDrawable = null;
		window.setBackgroundDrawable(backgroundDrawable);
	}
	
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Intrinsics.checkParameterIsNotNull(newConfig, "newConfig");
		super.onConfigurationChanged(newConfig);
		FrameLayout frameLayout = this.frameLayout;
		if ((frameLayout == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("frameLayout");
		}
		frameLayout.removeAllViews();
		frameLayout = this.frameLayout;
		if ((frameLayout == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("frameLayout");
		}
		frameLayout.addView(LayoutInflater.from(this.getContext()).inflate(AppResources.LayoutIds.dialog_multi_page_share, (ViewGroup)null, false));
		frameLayout = this.frameLayout;
		if ((frameLayout == null)) {
			Intrinsics.throwUninitializedPropertyAccessException("frameLayout");
		}
		this.initView((View)frameLayout);
	}
	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if ((requestCode == 1005)) {
			this.dismiss();
		}
	}
	
	private void initView(final View view) {
	    final GridLayoutManager layoutManager;
		  view.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
				public final void onClick(View it) {
					MultiPageShareDialogFragment.this.dismissAllowingStateLoss();
				}
			}));
		layoutManager = new GridLayoutManager((Context)this.getContext(), this.getSpanCount(this.getResources().getConfiguration().orientation), 1, false);

		RecyclerView view2 = (RecyclerView)view.findViewById(AppResources.ViewIds.list_pages);
		view2.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
		view2.setAdapter((RecyclerView.Adapter)this.getPagesAdapter());

		((TextView)view.findViewById(AppResources.ViewIds.btn_share)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
			public final void onClick(View it) {
				Observable.fromIterable((Iterable)MultiPageShareDialogFragment.this.getPagesAdapter().getPages()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter((Predicate)SelectedPageFilter.instance).map((Function)(new Function() {
					@Override
					public Object apply(Object o) {
						return toShareText((MultiSharePage)o);
					}

					final String toShareText(MultiSharePage page) {
						Intrinsics.checkParameterIsNotNull(page, "it");
                        SharingManager sharingManager = MultiPageShareDialogFragment.this.getSharingManager();
                        String id = page.getId();
                        String alias = page.getAlias();
                        SharingProperties properties = page.getSharing();
                        String issueId = MultiPageShareDialogFragment.this.getIssuePagerConfiguration().getIssueId();
                        Intrinsics.checkExpressionValueIsNotNull(issueId, "issuePagerConfiguration.issueId");
                        return sharingManager.getPageShareText(id, alias, properties, issueId);
					}
					
				})).reduce((BiFunction)TextJoiner.instance).subscribe((Consumer)(new Consumer() {
            @Override
            public void accept(Object o) {
                share((String)o);
            }

            public final void share(String it) {
                MultiPageShareDialogFragment fragment = MultiPageShareDialogFragment.this;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                fragment.sharePages(it);
            }
            
        }));
			}
		}));

		// Scroll to the initially selected page, or to -1 if none is selected.
		if ((ViewCompat.isLaidOut(view) && !view.isLayoutRequested())) {
			Iterator it = this.getPagesAdapter().getPages().iterator();
			int index = 0;
			while (true) {
				if (it.hasNext()) {
					MultiSharePage page = (MultiSharePage)it.next();
					if (page.isSelected()) {
						break;
					}
					index++;
				} else {
					index = -1;
					break;
				}
			}
			layoutManager.scrollToPositionWithOffset(index, 0);
		}
		else {
			view.addOnLayoutChangeListener((View.OnLayoutChangeListener)(new View.OnLayoutChangeListener() {
				public void onLayoutChange(View it, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					it.removeOnLayoutChangeListener((View.OnLayoutChangeListener)this);
                    Iterator it1 = MultiPageShareDialogFragment.this.getPagesAdapter().getPages().iterator();
                    int indx = 0;
                    while (true) {
                        if (it1.hasNext()) {
                            if (((MultiSharePage) it1.next()).isSelected()) {
                                break;
                            }
                            indx++;
                        } else {
                            indx = -1;
                            break;
                        }
                    }
                    layoutManager.scrollToPositionWithOffset(indx,0);
				}
				
			}));
		}
		
		Disposable previousDisposable = this.selectionUpdatesDisposable;
		if ((previousDisposable != null)) {
			previousDisposable.dispose();
		}
		this.selectionUpdatesDisposable = this.getPagesAdapter().getSelectionUpdates().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer)(new ShareButtonUpdater(view)));
	}
	
	
	private void performInjection(final IssuePagerFragmentComponent component) {
		component.inject(this);
	}
	
	
	private IssuePagerFragmentComponent getIssuePagerFragmentComponent(Context context) {
		IssuePagerFragmentComponent fragmentComponent;
		Fragment fragment = this.getParentFragment();
		if ((fragment instanceof HasIssuePagerFragmentComponent)) {
			fragmentComponent = ((HasIssuePagerFragmentComponent)fragment).getIssuePagerFragmentComponent();
		}
		else if ((context instanceof HasIssuePagerFragmentComponent)) {
			fragmentComponent = ((HasIssuePagerFragmentComponent)context).getIssuePagerFragmentComponent();
		}
		else {
			String packageName = null;
			Package classPackage = this.getClass().getPackage();
			if ((classPackage != null)) {
				packageName = classPackage.getName();
			}
			if ((packageName == null)) {
				packageName = "";
			}
			String message = new StringBuilder().append("Unknown parent fragment or context for ").append(packageName).append('.').append(this.getClass().getSimpleName()).append(": ").append(fragment).append(" / ").append(context).toString();
			throw new IllegalStateException(message);
		}
      return fragmentComponent;
	}
	
	// Phones show 2 columns in portrait and 3 in landscape, larger devices 3 and 5.
	private int getSpanCount(int orientation) {
		final boolean isPortrait = (orientation == 1);
		boolean isPhone = MiscUtils.isPhone((Context)this.requireContext());
		int count = 3;
		if ((isPhone && isPortrait)) {
			count = 2;
		}
		else if ((!isPhone || isPortrait)) {
			if ((isPhone || !isPortrait)) {
				count = 5;
			}
		}
		else {
			count = 3;
		} 
	    return count;
	}
	
	private void sharePages(String text) {
		try {
			Context context = this.requireActivity();
			Intrinsics.checkExpressionValueIsNotNull(context, "requireActivity()");
			Activity activity = (Activity)context;
			Intent intent = SharingUtils.getShareIntent(text, activity);
			this.startActivityForResult(intent, 1005);
		}
		catch (Exception ex) {
			Companion.getLogger().warn((Function0)NoActivityMessage.instance);
		} 
	}
	
	private MultiPageShareAdapter getPagesAdapter() {
		Lazy delegate = this.pagesAdapterDelegate;
		KProperty property = propertyReferences[0];
		return (MultiPageShareAdapter)delegate.getValue();
	}
	
	public void clearViewCache() {
		if ((this.viewCache != null)) {
			this.viewCache.clear();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}

}
