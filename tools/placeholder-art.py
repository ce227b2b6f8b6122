#!/usr/bin/env python3
"""Writes the placeholder art that the code names (R.drawable.*) as small PNG files, one solid shape each:
src/main/res/drawable-xxhdpi/<name>.png. The art of an icon-only button also carries its word, written on the shape
by Debian's ffmpeg (drawtext). Other art that only layouts show stays an XML shape in res/drawable.
Usage: python3 tools/placeholder-art.py (from the project's root)."""
import os, struct, subprocess, tempfile, zlib

SCALE = 3  # xxhdpi: 3 px a dp
# name: shape (rect, oval), width and height in dp, colour (ARGB), and a button's word if it has one.
# Backgrounds are plain rectangles.
ART = """
app_icon rect 24 24 FF3F51B5; app_logo_background oval 24 24 FF3F51B5; audio_placeholder rect 24 24 FF7E57C2
avm_placeholder_video rect 24 24 FF9E9E9E; avm_sd_card_dir rect 24 24 FF607D8B; bg_aosd_button rect 8 8 FF2196F3
bg_light_button rect 8 8 FFEEEEEE; bg_button_premium_new_purchase_item rect 8 8 FFFFF8E1
bg_button_premium_new_purchase_item_selected rect 8 8 FFC8961E; bg_button_tryfree_new_purchase_item rect 8 8 FFFCE4EC
bg_button_tryfree_new_purchase_item_selected rect 8 8 FFE91E63; bg_continue_purchase_button rect 8 8 FFE91E63
bg_dark_continue_purchase_button rect 8 8 FFC8961E; bg_dark_purchase_dialog rect 8 8 FF1E1E2A
bg_dark_purchase_feature_row_background rect 8 8 FF3A3A4A; bg_light_purchase_feature_row_background rect 8 8 FFD81B60
bg_premium_product_selected_circle_icon oval 24 24 FFC8961E; bg_premium_product_un_selected_circle_icon oval 24 24 FFBDBDBD
bg_premium_purchase_list_item rect 8 8 FFEEEEEE; bg_premium_purchase_list_item_selected rect 8 8 FFFFECB3
bg_purchase_dialog rect 8 8 FFFFFFFF; bg_purchase_list_item rect 8 8 FFEEEEEE; bg_purchase_list_item_selected rect 8 8 FFFCE4EC
checked_icon rect 24 24 FF43A047; unchecked_icon rect 24 24 FFBDBDBD
default_audio_thumb rect 24 24 FF5C6BC0; default_video_thumb rect 24 24 FF455A64; file rect 24 24 FF78909C
folder rect 24 24 FFFFA000; folder_icon rect 24 24 FFFFC107; folder_placeholder rect 24 24 FFFFCA28
ic_16_9_selected rect 32 18 FFE37514; ic_1_1_selected rect 24 24 FFE37514; ic_1_2_selected rect 16 32 FFE37514
ic_2_1_selected rect 32 16 FFE37514; ic_4_3_selected rect 32 24 FFE37514; ic_4_5_selected rect 24 30 FFE37514
ic_9_16_selected rect 18 32 FFE37514; ic_keep_ratio_selected oval 28 28 FFE37514; ic_selected_indicator oval 16 16 FFE37514
ic_arrowdown oval 24 24 FF9E9E9E; ic_arrowup oval 24 24 FF1976D2; ic_checkbox_marked_circle oval 24 24 FF2E7D32
ic_delete_white_24dp rect 48 32 FFE57373 Delete; ic_error oval 24 24 FFE53935; ic_error_black_24dp oval 24 24 FFD32F2F
ic_failed oval 24 24 FFC62828; ic_flip_horizontal rect 24 24 FF26A69A; ic_flip_vertical rect 24 24 FFAB47BC
ic_rotate_0_90_old rect 24 24 FF607D8B; ic_rotate_90 rect 24 24 FF5C6BC0; ic_rotate_minus_90 rect 24 24 FF8D6E63
ic_rotate_0_270_180_old rect 24 24 FF26C6DA; ic_hourglass_white rect 24 24 FF78909C; ic_insufficient_space rect 24 24 FFFFB300
ic_info_black_24dp oval 36 24 FF64B5F6 Info; ic_info_outline_orange oval 36 24 FFFB8C00 Info
ic_info_white_24dp oval 24 24 FF42A5F5
ic_no_thumbnail_available rect 48 48 FF424242; ic_success oval 24 24 FF43A047; ic_not_success oval 24 24 FFBDBDBD
ic_picker_audio rect 24 24 FF5C6BC0; ic_picker_folder rect 24 24 FFFFB300; ic_picker_video rect 24 24 FF455A64
ic_plus_share rect 24 24 FF757575; ic_round_undo_24 rect 48 32 FF1976D2 Undo
ic_round_undo_disable_24 rect 48 32 FF90A4AE Undo
ic_video_file_3 rect 24 24 FF3F51B5; ic_warning oval 24 24 FFF9A825; ic_warning_yellow_24dp oval 24 24 FFFFC107
kmp_player_icon rect 48 48 FF8E24AA; mx_player_icon rect 48 48 FF1E88E5; vlc_player_icon rect 48 48 FFFF8800
video_player_icon rect 48 48 FF43A047; logo_audio_video_manager oval 24 24 FFFFFFFF; media_placeholder rect 24 24 FF9E9E9E
oppo_battry_opt_guide_ss2 rect 240 120 FFB0BEC5; oppo_battry_opt_guide_ss3 rect 240 120 FF90A4AE
oppo_battry_opt_guide_ss4 rect 240 120 FF78909C; oppo_battry_opt_guide_ss5 rect 240 120 FF607D8B
samsung_battry_opt_guide_ss2 rect 240 120 FFB0BEC5; samsung_battry_opt_guide_ss3 rect 240 120 FF90A4AE
xiomi_battry_opt_guide_ss2 rect 240 120 FFB0BEC5; xiomi_battry_opt_guide_ss3 rect 240 120 FF90A4AE
play_after_play_icon rect 32 16 FFE37514; play_side_by_side_icon rect 32 20 FF26A69A; play_top_bottom_icon rect 20 32 FF42A5F5
popup_alert oval 24 24 FFF57C00; product_back_mf_offer rect 8 8 FF3F51B5; product_back_trial rect 8 8 FFE8EAF6
product_selected_checkbox_icon oval 24 24 FFE91E63; shape_arrow_right rect 24 24 FFFFFFFF
ic_merger_back rect 48 32 FFFFFFFF Back; ic_merger_rewind oval 64 40 FFBDBDBD Rewind; ic_merger_play oval 48 48 FFFFFFFF Play
ic_merger_pause oval 48 48 FFE37514 Pause; ic_merger_forward oval 64 40 FFBDBDBD Forward; ic_merger_add oval 48 48 FFE37514 Add
ic_merger_remove rect 44 24 FFD32F2F Delete; ic_merger_duplicate rect 44 24 FF4CAF50 Copy; btn_close rect 48 32 FF616161 Close
btn_more rect 48 32 FF607D8B More; ic_play rect 48 32 FF2E7D32 Play; ic_pause rect 48 32 FFE37514 Pause
ic_batch_play rect 48 32 FF2E7D32 Play; ic_batch_play_inactive rect 48 32 FF9E9E9E Play
ic_batch_thumb_placeholder rect 24 24 FFBDBDBD
"""


def png(width, height, rows):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\0" + row for row in rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def shape(kind, w, h, argb):
    a, r, g, b = (int(argb[i:i + 2], 16) for i in range(0, 8, 2))
    rows = []
    for y in range(h):
        row = bytearray()
        for x in range(w):
            # an oval's edge is smoothed by the share of 4x4 sample points inside it
            inside = 16 if kind == "rect" else sum(
                ((x + (i + .5) / 4) / w * 2 - 1) ** 2 + ((y + (j + .5) / 4) / h * 2 - 1) ** 2 <= 1
                for i in range(4) for j in range(4))
            row += bytes((r, g, b, a * inside // 16))
        rows.append(bytes(row))
    return png(w, h, rows)


def write_word(shape_png, path, kind, w, h, argb, word):
    """The word across the shape's middle, black on a light shape and white on a dark one, as large as fits."""
    r, g, b = (int(argb[i:i + 2], 16) for i in (2, 4, 6))
    colour = "black" if .299 * r + .587 * g + .114 * b > 150 else "white"
    # a letter is about 0.68 of the font size wide; an oval leaves less of its width to the word
    size = int(min(h * .45, w * (.72 if kind == "oval" else .88) / (.68 * len(word))))
    subprocess.run(["ffmpeg", "-v", "error", "-y", "-i", shape_png, "-vf", "drawtext=fontfile="
                    "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf:text=%s:fontcolor=%s:fontsize=%d:"
                    "x=(w-tw)/2:y=(h-th)/2" % (word, colour, size), "-frames:v", "1", path], check=True)


out = "src/main/res/drawable-xxhdpi"
os.makedirs(out, exist_ok=True)
for entry in ART.replace("\n", ";").split(";"):
    if entry.strip():
        name, kind, w, h, colour, *word = entry.split()
        w, h, path = int(w) * SCALE, int(h) * SCALE, os.path.join(out, name + ".png")
        shape_png = os.path.join(tempfile.gettempdir(), "shape.png") if word else path
        with open(shape_png, "wb") as f:
            f.write(shape(kind, w, h, colour))
        if word:
            write_word(shape_png, path, kind, w, h, colour, word[0])
