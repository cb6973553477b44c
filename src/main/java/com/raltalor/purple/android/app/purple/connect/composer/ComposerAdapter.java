package com.raltalor.purple.android.app.purple.connect.composer;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.commons.view.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 13}, d1 = "\0R\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010!\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010 \n\u0002\b\u0002\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001:\u0001\u001eB\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\f\u0010\u000e\u001a\b\u0012\u0004\u0012\u00020\b0\u000fJ\b\u0010\u0010\u001a\u00020\u0011H\u0016J\u0018\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u00022\u0006\u0010\u0015\u001a\u00020\u0011H\u0016J\u0018\u0010\u0016\u001a\u00020\u00022\u0006\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u0011H\u0016J\u0010\u0010\u001a\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u0002H\u0016J\u0014\u0010\u001b\u001a\u00020\u00132\f\u0010\u001c\u001a\b\u0012\u0004\u0012\u00020\b0\u001dR\u0014\u0010\u0006\u001a\b\u0012\u0004\u0012\u00020\b0\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\t\u001a\b\u0012\u0004\u0012\u00020\b0\nX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0016\u0010\u000b\u001a\n \r*\u0004\u0018\u00010\f0\fX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001f", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerAdapter;", "Landroid/support/v7/widget/RecyclerView$Adapter;", "Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerAdapter$ServiceInfoViewHolder;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "clickSubject", "Lio/reactivex/subjects/PublishSubject;", "Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ResolvedServiceInfo;", "composerList", "", "layoutInflater", "Landroid/view/LayoutInflater;", "kotlin.jvm.PlatformType", "clicks", "Lio/reactivex/Observable;", "getItemCount", "", "onBindViewHolder", "", "holder", "position", "onCreateViewHolder", "parent", "Landroid/view/ViewGroup;", "viewType", "onViewRecycled", "setData", "list", "", "ServiceInfoViewHolder", "app-purple_release"})
public final class ComposerAdapter extends RecyclerView.Adapter<ComposerAdapter.ServiceInfoViewHolder> {
    private final PublishSubject<ResolvedServiceInfo> clickSubject = PublishSubject.create();
    private final List<ResolvedServiceInfo> composerList = new ArrayList();
    private final LayoutInflater layoutInflater;

    @Metadata(mv = {1, 1, 13}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u000e\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nR\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerAdapter$ServiceInfoViewHolder;", "Landroid/support/v7/widget/RecyclerView$ViewHolder;", "view", "Landroid/view/View;", "(Landroid/view/View;)V", "textView", "Landroid/widget/TextView;", "display", "", "item", "Lcom/raltalor/purple/android/app/purple/connect/composer/bonjour/ResolvedServiceInfo;", "app-purple_release"})
    public static final class ServiceInfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public ServiceInfoViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            View findById = ViewUtils.findById(view, android.R.id.text1);
            Intrinsics.checkExpressionValueIsNotNull(findById, "findById(view, android.R.id.text1)");
            this.textView = (TextView) findById;
        }

        public final void display(ResolvedServiceInfo item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            this.textView.setText(item.getName());
        }
    }

    public ComposerAdapter(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.layoutInflater = LayoutInflater.from(context);
    }

    public static final PublishSubject<ResolvedServiceInfo> getClickSubject(ComposerAdapter adapter) {
        return adapter.clickSubject;
    }

    @Override
    public void onViewRecycled(ServiceInfoViewHolder holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewRecycled(holder);
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public ServiceInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = this.layoutInflater.inflate(AppResources.LayoutIds.list_item_composer_connect, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "layoutInflater.inflate(R\u2026r_connect, parent, false)");
        return new ServiceInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceInfoViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final ResolvedServiceInfo item = (ResolvedServiceInfo) this.composerList.get(position);
        holder.display(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ComposerAdapter.getClickSubject(ComposerAdapter.this).onNext(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.composerList.size();
    }

    public final void setData(List<ResolvedServiceInfo> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        // items are matched by host and port
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new KeyedDiffCallback<ResolvedServiceInfo>(this.composerList, list) {
            @Override
            public String getKey(ResolvedServiceInfo item) {
                Intrinsics.checkParameterIsNotNull(item, "item");
                return item.getHost() + "_" + item.getPort();
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(diffResult, "DiffUtil.calculateDiff(o\u2026_${item.port}\"\n        })");
        this.composerList.clear();
        this.composerList.addAll(list);
        diffResult.dispatchUpdatesTo(this);
    }

    public final Observable<ResolvedServiceInfo> clicks() {
        Observable<ResolvedServiceInfo> hide = this.clickSubject.hide();
        Intrinsics.checkExpressionValueIsNotNull(hide, "clickSubject.hide()");
        return hide;
    }
}
