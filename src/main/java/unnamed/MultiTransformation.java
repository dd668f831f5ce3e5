/*
 * Chains several transformations into one: transform feeds each step's output into the next step
 * and recycles the intermediate results, and getKey joins the step keys in order, building the
 * string on the first call and caching it.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;

public class MultiTransformation<T> implements Transformation<T> {

	private final Collection<? extends Transformation<T>> transformations;
	private String cachedKey;

	@SafeVarargs
	public MultiTransformation(Transformation<T>... transformations) {
		// An empty list is rejected, so at least one step always runs.
		if (transformations.length < 1) {
			throw new IllegalArgumentException(
				"MultiTransformation must contain at least one Transformation");
		}

		this.transformations = Arrays.asList(transformations);
	}

	@Override
	public String getKey() {
		if (cachedKey == null) {
			StringBuilder builder = new StringBuilder();
			for (Transformation<T> transformation : transformations) {
				builder.append(transformation.getKey());
			}
			cachedKey = builder.toString();
		}
		return cachedKey;
	}

	@Override
	public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
		Resource<T> previous = resource;
		for (Transformation<T> transformation : transformations) {
			Resource<T> transformed = transformation.transform(previous, outWidth, outHeight);
			// The input and the result just produced are never recycled. For input R, with A
			// giving R1 and B giving R2, R1 is recycled after B runs; if C returns R2 unchanged,
			// R2 is kept.
			if (previous != null
				&& !previous.equals(resource)
				&& !previous.equals(transformed)) {
				previous.recycle();
			}

			previous = transformed;
		}

		return previous;
	}
}
