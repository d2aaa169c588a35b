/*
 * Request token of the translate "single" endpoint, run by GarnoNix through J2V8 or Rhino:
 * token(text) gives "<a>.<b>", two unsigned 32-bit FNV-1a hashes of the text's UTF-16 code units
 * (b over the text read backwards).
 */
function fnv1a(text, backwards) {
    var h = 0x811c9dc5;
    for (var i = 0; i < text.length; i++) {
        var c = text.charCodeAt(backwards ? text.length - 1 - i : i);
        h ^= c & 0xff;
        h = (h + ((h << 1) + (h << 4) + (h << 7) + (h << 8) + (h << 24))) >>> 0;
        h ^= c >>> 8;
        h = (h + ((h << 1) + (h << 4) + (h << 7) + (h << 8) + (h << 24))) >>> 0;
    }
    return h >>> 0;
}

function token(text) {
    text = String(text);
    return fnv1a(text, false) + "." + fnv1a(text, true);
}
