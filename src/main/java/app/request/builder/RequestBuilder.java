package app.request.builder;

import androidx.annotation.NonNull;

import app.request.builder.load.transition.TransitionFactory;
import app.request.builder.load.transition.animation.TransitionAnimator;

/**
 * Each factory starts from a fresh builder and sets exactly one transition choice on it.
 */
public final class RequestBuilder<TranscodeType> extends BaseRequestBuilder<RequestBuilder<TranscodeType>, TranscodeType> {
    @NonNull
    public static <TranscodeType> RequestBuilder<TranscodeType> create() {
        // Returns a builder that is explicitly set to use no transition.
        return new RequestBuilder<TranscodeType>().noTransition();
    }

    @NonNull
    public static <TranscodeType> RequestBuilder<TranscodeType> withResource(int i) {
        // The int is handed to transitionFromResource as the resource that describes the
        // transition.
        return new RequestBuilder<TranscodeType>().transitionFromResource(i);
    }

    @NonNull
    public static <TranscodeType> RequestBuilder<TranscodeType> withRequestOptions(@NonNull TransitionAnimator animator) {
        // The animator is applied as the transition through transitionWithAnimator.
        return new RequestBuilder<TranscodeType>().transitionWithAnimator(animator);
    }

    @NonNull
    public static <TranscodeType> RequestBuilder<TranscodeType> withTransition(@NonNull TransitionFactory<? super TranscodeType> transitionFactory) {
        return new RequestBuilder<TranscodeType>().transitionWithFactory(transitionFactory);
    }
}
