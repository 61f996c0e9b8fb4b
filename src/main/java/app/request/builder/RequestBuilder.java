/*
 * Static factories that each return a new RequestBuilder with one Glide transition already set:
 * none, an animation resource, a ViewPropertyTransition animator, or a caller's TransitionFactory.
 * The result is an ordinary TransitionOptions builder, so callers can keep chaining on it.
 */
package app.request.builder;

import androidx.annotation.NonNull;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.transition.TransitionFactory;
import com.bumptech.glide.request.transition.ViewPropertyTransition;

public final class RequestBuilder<TranscodeType> extends TransitionOptions<RequestBuilder<TranscodeType>, TranscodeType> {
    @NonNull
    public static <TranscodeType> RequestBuilder<TranscodeType> create() {
        // dontTransition gives a builder whose images appear without any animation.
        return new RequestBuilder<TranscodeType>().dontTransition();
    }

    @NonNull
    public static <TranscodeType> RequestBuilder<TranscodeType> withResource(int i) {
        // The int is handed to transition as the animation resource that describes the
        // transition.
        return new RequestBuilder<TranscodeType>().transition(i);
    }

    @NonNull
    public static <TranscodeType> RequestBuilder<TranscodeType> withRequestOptions(@NonNull ViewPropertyTransition.Animator animator) {
        // The animator is applied as the transition.
        return new RequestBuilder<TranscodeType>().transition(animator);
    }

    @NonNull
    public static <TranscodeType> RequestBuilder<TranscodeType> withTransition(@NonNull TransitionFactory<? super TranscodeType> transitionFactory) {
        // The wildcard lets a factory written for a supertype of TranscodeType be reused for this
        // builder.
        return new RequestBuilder<TranscodeType>().transition(transitionFactory);
    }
}
