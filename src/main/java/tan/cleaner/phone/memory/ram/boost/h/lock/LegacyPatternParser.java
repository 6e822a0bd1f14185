package tan.cleaner.phone.memory.ram.boost.h.lock;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.view.lock.PatternView;

public class LegacyPatternParser {


    public static List<PatternView.Cell> stringToPatternOld(String string) {
        List<PatternView.Cell> result = new ArrayList<>();
        try {
            final byte[] bytes = string.getBytes("UTF-8");
            for (byte b : bytes) {
                final int index = b - '0';

                final int row = index / 3;
                final int col = index % 3;
                result.add(PatternView.Cell.of(row, col));
            }
        } catch (UnsupportedEncodingException e) {
            // Cannot happen
        }
        return result;
    }

}
