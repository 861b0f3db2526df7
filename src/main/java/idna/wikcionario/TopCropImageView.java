/*
 * Scales its drawable by a matrix so the image's width equals the static LARGURA, keeping
 * proportions and anchored at the top-left, so anything beyond the view's bottom or right edge is
 * cropped.
 */
package idna.wikcionario;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {
    public static int LARGURA;

    public TopCropImageView(Context context) {
        super(context);
        setup();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }
    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        final Matrix matrix = getImageMatrix();
        // Escalar a imagem para a largura LARGURA, mantendo a proporcao
        final float scale = (float)TopCropImageView.LARGURA / getDrawable().getIntrinsicWidth();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
