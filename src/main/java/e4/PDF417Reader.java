/*
 * decode() hands the image, hints and multiple flag to h4.a_2.b(). For each point array in that
 * result's b(), it calls f4.j_2.i() with the result's a(), points 4 to 7 and a codeword-width
 * range from the two helpers. It then wraps the output in an n_2 tagged PDF_417 with its error
 * correction level. b() runs decode() with multiple set to false and returns only the first
 * result, and a() is b() without hints.
 */
package e4;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import m3.d_2;
import m3.e_2;
import m3.f_2;
import m3.j_2;
import m3.l_2;
import m3.n_2;
import m3.o_2;
import m3.p_2;

public final class PDF417Reader implements l_2 {
    public static final n_2[] EMPTY_RESULT_ARRAY = new n_2[0];

    public static n_2[] decode(m3.c_2 image, Map<e_2, ?> hints, boolean multiple) throws d_2, f_2, j_2 {
        List<n_2> results = new ArrayList<>();
        h4.b_2 detectorResult = h4.a_2.b(image, hints, multiple);
        for (p_2[] points : detectorResult.b()) {
            s3.e_2 decoderResult = f4.j_2.i(detectorResult.a(), points[4], points[5], points[6], points[7],
                    getMinCodewordWidth(points), getMaxCodewordWidth(points));
            n_2 result = new n_2(decoderResult.h(), decoderResult.e(), points,
                    m3.a_2.PDF_417);
            result.h(o_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
            // The cast throws if d() holds anything other than PDF417ResultMetadata; a null is allowed
            // and simply leaves the extra metadata unset.
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.d();
            if (pdf417ResultMetadata != null) {
                result.h(o_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        // toArray with a zero-length array returns a new array sized to the results, or
        // EMPTY_RESULT_ARRAY itself when the list is empty.
        return results.toArray(EMPTY_RESULT_ARRAY);
    }

    // Largest horizontal distance between paired corner points
    public static int getMaxCodewordWidth(p_2[] points) {
        // Widths for pairs 0-4 and 1-5 are used as they are, while 6-2 and 7-3 are scaled by 17/18
        // with integer division. For example, a 6-2 width of 36 becomes 36 * 17 / 18 = 34 before
        // the maximum is taken.
        return Math.max(Math.max(getMaxWidth(points[0], points[4]),
                getMaxWidth(points[6], points[2]) * 17 / 18),
                Math.max(getMaxWidth(points[1], points[5]),
                        getMaxWidth(points[7], points[3]) * 17 / 18));
    }

    public static int getMaxWidth(p_2 a, p_2 b) {
        if (a == null || b == null) {
            return 0;
        }
        // The result is the absolute difference of the two c() values, truncated to int.
        return (int) Math.abs(a.c() - b.c());
    }

    // Smallest horizontal distance between paired corner points; missing points are ignored
    public static int getMinCodewordWidth(p_2[] points) {
        // With widths 40, 36, 38 and 37 for pairs 0-4, 6-2, 1-5 and 7-3, the result is min(40, 34,
        // 38, 34) = 34, because 37 * 17 / 18 truncates to 34.
        return Math.min(Math.min(getMinWidth(points[0], points[4]),
                getMinWidth(points[6], points[2]) * 17 / 18),
                Math.min(getMinWidth(points[1], points[5]),
                        getMinWidth(points[7], points[3]) * 17 / 18));
    }

    public static int getMinWidth(p_2 a, p_2 b) {
        if (a == null || b == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(a.c() - b.c());
    }

    @Override
    public n_2 a(m3.c_2 image) throws d_2, f_2, j_2 {
        return b(image, null);
    }

    @Override
    public n_2 b(m3.c_2 image, Map<e_2, ?> hints) throws d_2, f_2, j_2 {
        n_2[] result = decode(image, hints, false);
        // An empty array and a null first element both end in the exception returned by j_2.a().
        if (result.length == 0 || result[0] == null) {
            throw j_2.a();
        }
        return result[0];
    }

    @Override
    public void reset() {
        // nothing needs to be reset
    }
}
