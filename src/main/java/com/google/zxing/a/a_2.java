package com.google.zxing.a;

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
import com.google.zxing.a.a.a;
import com.google.zxing.a.a.c;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

/**
 * This implementation can decode MaxiCode symbols from pure barcode images.
 */
public final class a_2 implements Reader {

  private static final ResultPoint[] a_3 = new ResultPoint[0];

  private final c b_3 = new c();

  /**
   * Decodes a MaxiCode symbol. Only images marked with the PURE_BARCODE hint are supported.
   *
   * @return the decoded result
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {

    // Only the presence of the hint matters, not its value.
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }

    com.google.zxing.common.BitMatrix bits = image.getBlackMatrix();
//    统计所有黑色像素点，得到码图片的位置和阔高[],四个值分别为左上角x,y坐标和阔高
    int[] enclosingRectangle = null;

    // These start out of range so any set pixel moves them; if none is set the rect stays null and
    // NotFoundException follows.
    int left = bits.width;
    int top = bits.height;
    int right = -1;
    int bottom = -1;

//    对整个码图片，逐行，从左到右，计算出四个边的坐标
    for (int y = 0; y < bits.height; y++) {
//      每行的每个分块，逐块解析
      for (int x32 = 0; x32 < bits.rowSize; x32++) {
//        取得一块数据，四个字节的分块
        int theBits = bits.bits[bits.rowSize * y + x32];
        if (theBits != 0) {
          if (y < top) {
            top = y;
          }
          if (y > bottom) {
            bottom = y;
          }
//        左移5位，得到分块起始像素的横坐标
          int xBase = x32 << 5;
          // A block is only searched when it can move the left edge further left.
          if (xBase < left) {
//            找到分块中最低的置位
            int x;
            // Bit x of a word is pixel xBase + x; the word is non-zero, so this loop and the next
            // always end.
            for (x = 0; (theBits << (31 - x)) == 0; x++) {}
            if (xBase + x < left) {
              left = xBase + x;
            }
          }
          if (xBase + 31 > right) {
//            找到分块中最高的置位
            int x;
            for (x = 31; (theBits >>> x) == 0; x--) {}
            if (xBase + x > right) {
              right = xBase + x;
            }
          }
        }
      }
    }

    if (right >= left && bottom >= top) {
//      左边，上边，阔，高
      enclosingRectangle = new int[] {
          left, top, right - left + 1, bottom - top + 1
      };
    }

    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

//    列行为30,33,始终不变
    BitMatrix bitMatrix = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Samples the centre of each module. With height 330, row 0 reads pixel row top + 5. With
      // width 300, odd rows add width/2, moving 5 pixels, half a module, to the right.
      int iy = enclosingRectangle[1] + (y * height + height / 2) / 33;
//      奇数行偏移半个模块
      for (int x = 0; x < 30; x++) {
        int ix = enclosingRectangle[0] + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (bits.get(ix, iy)) {
          bitMatrix.set(x, y);
        }
      }
    }

//    按位置表从像素点矩阵读出144个码字，每个码字6位
    a parser = new a(bitMatrix);
    byte[] codewords = new byte[144];
    int matrixHeight = parser.b.height;
    int matrixWidth = parser.b.width;
    for (int y = 0; y < matrixHeight; y++) {
      int[] bitnrRow = a.a[y];
      for (int x = 0; x < matrixWidth; x++) {
        int bit = bitnrRow[x];
        if (bit >= 0 && parser.b.get(x, y)) {
          // bit / 6 picks the codeword and the first bit lands high: bit 7 sets 0x10 in codeword
          // 1.
          codewords[bit / 6] |= (byte) (1 << (5 - bit % 6));
        }
      }
    }

//    纠错，码字的分组由模式决定
    b_3.a(codewords, 0, 10, 10, 0);
    // mode is read from codewords[0] after the first b_3.a call, so that call must stay first.
    int mode = codewords[0] & 0x0F;
    byte[] datawords;
    switch (mode) {
      case 2:
      case 3:
      case 4:
        b_3.a(codewords, 20, 84, 40, 1);
        b_3.a(codewords, 20, 84, 40, 2);
        // 94 = 10 + 84 for modes 2 to 4; 78 = 10 + 68 for mode 5.
        datawords = new byte[94];
        break;
      case 5:
        b_3.a(codewords, 20, 68, 56, 1);
        b_3.a(codewords, 20, 68, 56, 2);
        datawords = new byte[78];
        break;
      default:
        throw FormatException.getFormatInstance();
    }

    // Codewords 0 to 9, then from index 20 on; indexes 10 to 19 are never copied.
    System.arraycopy(codewords, 0, datawords, 0, 10);
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

    DecoderResult decoderResult = com.google.zxing.a.a.b.a(datawords, mode);

//    组合解析结果到通用容器
    Result result = new Result(decoderResult.text, decoderResult.rawBytes, a_3, BarcodeFormat.MAXICODE);

    String ecLevel = decoderResult.ecLevel;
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
