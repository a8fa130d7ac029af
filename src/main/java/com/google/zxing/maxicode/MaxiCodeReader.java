/*
 * Decodes a MaxiCode symbol from an image that holds only the symbol. The black pixels' bounding
 * box is sampled into a fixed 30 by 33 module grid, which the MaxiCode Decoder turns into text and
 * raw bytes, returned in a Result with no points. No state is kept between calls.
 */
package com.google.zxing.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

/**
 * This implementation can decode MaxiCode symbols from pure barcode images.
 */
public final class MaxiCodeReader implements Reader {

  /**
   * One shared empty array, since this reader reports no symbol location.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  /**
   * Decodes a MaxiCode symbol. Only images marked with the PURE_BARCODE hint are supported.
   *
   * @return the decoded result
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {

    // Without the PURE_BARCODE hint, which includes the one-argument decode passing null, the
    // image is refused, because no symbol search exists.
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }

    com.google.zxing.common.BitMatrix bits = image.getBlackMatrix();
//    统计所有黑色像素点，得到码图片的位置和阔高[],四个值分别为左上角x,y坐标和阔高
    int[] enclosingRectangle = bits.getEnclosingRectangle();

    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

//    列行为30,33,始终不变
    BitMatrix bitMatrix = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Samples each row's centre: with height 66, row 0 reads offset (0+33)/33 = 1 and row 1
      // reads (66+33)/33 = 3.
      int iy = enclosingRectangle[1] + (y * height + height / 2) / 33;
//      奇数行偏移半个模块
      for (int x = 0; x < 30; x++) {
        // Odd rows shift by half a module to follow the staggered rows; with width 60, x = 0 reads
        // offset 1 on even rows and 2 on odd rows.
        int ix = enclosingRectangle[0] + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (bits.get(ix, iy)) {
          bitMatrix.set(x, y);
        }
      }
    }

//    读出码字、纠错并解析
    DecoderResult decoderResult = new Decoder().decode(bitMatrix);

//    组合解析结果到通用容器
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);

    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // no-op
  }

}
