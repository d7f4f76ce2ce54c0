/*
 * Replaces emoticon codes in text, either with image spans or with a bracketed text placeholder,
 * and builds lookup tables of drawable resource ids by reflection over R.drawable. Face code
 * "f:nN" maps to drawable "zemN" for N from 1 to 54; the 16 GIF entries use drawables zem55–zem70
 * for stills and gif_zem55–gif_zem70 for animations. The GIF entries are keyed by the fixed
 * strings in gifCharacters, with index i shared by gifCharactersDes and gifIds. The tables are
 * static and filled lazily on the first getter call. findGifIdByUUID reads gifIds directly, so one
 * of the GIF id getters must run before it.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import cn.tornenia.party.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	/**
	 * Each of these arrays stays null until its getter first fills it.
	 */
	public static int[] imageIds = null;
	public static int[] gifIds = null;
	public static int[] gifImageIds = null;
	public static String[] characters = null;
	/**
	 * Face drawables are numbered 1..FACE_NUM. GIF drawables continue from FACE_NUM + 1.
	 */
	private final static int FACE_NUM = 54;
	private final static int GIF_NUM = 16;
	/**
	 * Position i matches gifCharactersDes[i] and gifIds[i].
	 */
	public static String[] gifCharacters
	= {
	"e1c94eb142044bb69c8a2a0e3b7a5b79", "7389f13b44324a00bd289f328395829b", "9d85db65fc3d481183a570693bb9f43d",
	"4f840c169d14462db40174417a2c745e", "eaad182dfac54f7ba382f043a77d9216", "7ba4fe2170294ff3a04ded12a5cf4c91",
	"8421a95511c24238aec09d2e0feae9da", "3b7271da30ac4fe58f7dcd4b0f6ad868", "13ca74ea9c5a428ba9c79ff301476255",
	"7e187d8d3e244dddb2c74ad403e70778", "d0ea7a313d9b4eceb93754f5d7db418a", "d52c3e1e0c294e33b95e66f2f05f2c7a",
	"0e9e6b4f740f4e0887d32fe45aa7c9a1", "db36e4a8e5fd4be7ae3ff667576848f7", "3ff28dda585b406c92f4dddedd7d77f1",
	"89e79a3d21a54fd1ae774f23baa9c6d3"
	};
	public static String[] gifCharactersDes
	= {
		"唱歌", "嘲笑", "冻住了", "恶心",
		"滚床单", "害羞", "讥笑", "冷", "流鼻血", "流泪", "骑马舞", "耍酷",
		"我走了", "嘘嘘", "一起玩", "诅咒你"
	};
	
	
	public static int Expression_Face = 0,
	 Expression_Gif = 1;
	 
	public static void dealExpression(Context context,
	SpannableString spannableString, Pattern patten, int start) throws SecurityException,
	NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
	Matcher matcher = patten.matcher(spannableString);
	while (matcher.find()) {
	String key = matcher.group();
	// Each recursive call rescans from the beginning with a fresh matcher, so matches before start
	// have already been handled.
	if (matcher.start() < start) {
	continue;
	}
	Class<R.drawable> clz = R.drawable.class;
	// "f:n12" becomes field name "zem12". Both prefixes are three characters long, so end below
	// also marks the end of the original code.
	key = key.replace("f:n", "zem");
	Field field = clz.getDeclaredField(key);
	// R.drawable fields are static ints, read with field.get(null). A code with no matching field
	// throws NoSuchFieldException up to the caller.
	int resId = Integer.parseInt(field.get(null).toString());
	if (resId != 0) {
	Bitmap bitmap;
	    bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + resId);
	ImageSpan imageSpan = new ImageSpan(context, bitmap);
	int end = matcher.start() + key.length();
	spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	if (end < spannableString.length()) {
	// Recursion followed by break means each call styles exactly one match.
	dealExpression(context, spannableString, patten, end);
	}
	break;
	}
	}
	}
	 
	public static void dealExpression(Context context,
	StringBuffer sb, Pattern patten, int start) throws SecurityException,
	NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
	// The matcher runs on a snapshot string. After sb.replace, later positions shift, so the
	// method recurses with a new matcher instead of continuing this loop.
	Matcher matcher = patten.matcher(sb.toString());
	while (matcher.find()) {
	String key = matcher.group();
	if (matcher.start() < start) {
	continue;
	}
	int end = matcher.start() + key.length();
	String placeholder = "["+context.getString(R.string.lb_chat_expression)+"]";
	sb.replace(matcher.start(), end, placeholder);
	// Moves end to the end of the placeholder. For example, a 4-character code at 5 gives end 9,
	// and a 6-character placeholder moves it to 11.
	end += placeholder.length() - key.length();
	if (end < sb.length()) {
	dealExpression(context, sb, patten, end);
	}
	break;
	}
	}
	 
	public static SpannableString getExpressionString(Context context, String str, String regexp) {
	SpannableString spannableString;
	try {
	// Null input is treated as an empty string.
	spannableString = new SpannableString(str == null? "" : str);
	Pattern expressionPattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
	dealExpression(context, spannableString, expressionPattern, 0);
	} catch (Exception e) {
	Log.e("dealExpression", e.getMessage());
	// Any failure, such as a code with no drawable, discards every span set so far and returns the
	// plain text.
	spannableString = new SpannableString(str == null? "" : str);
	}
	return spannableString;
	}
	
	public static String replaceExpressionString(Context context, String str, String regexp) {
	StringBuffer sb = new StringBuffer(str == null? ""  : str);
	Pattern expressionPattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
	try {
	dealExpression(context, sb, expressionPattern, 0);
	} catch (Exception e) {
	// Replacements made before an exception stay in the returned text.
	Log.e("dealExpression", e.getMessage());
	}
	return sb.toString();
	}
		
	public static int[] getExpressionImageResIds() {
	if (imageIds == null) {
	imageIds = new int[FACE_NUM];
	for (int i = 0; i < FACE_NUM; i++) {
	try {
	// If a zemN drawable is missing, its slot keeps the default 0.
	Field field = R.drawable.class.getDeclaredField("zem" + (i+1));
	int resourceId = Integer.parseInt(field.get(null).toString());
	imageIds[i] = resourceId;
	} catch (Exception e) {
	 
	}
	 
	}
	}
	return imageIds;
	}

	public static int[] getExpressionGifImageResIds() {
		if (gifImageIds == null) {
		gifImageIds = new int[GIF_NUM];
		for (int i = 0; i < GIF_NUM; i++)
		{
		try {
		// Reads zem55 to zem70, the still images for the GIF entries.
		Field f = R.drawable.class.getDeclaredField("zem" + (FACE_NUM + i + 1));
		int resourceId = Integer.parseInt(f.get(null).toString());
		gifImageIds[i] = resourceId;
		} catch (Exception e) {
		 
		}
		}
		// Also fills gifIds, so findGifIdByUUID works once this getter has run.
		ExpressionUtil.getExpressionGifResIds();
		}
		return gifImageIds;
		}
	
	
	public static int[] getExpressionGifResIds() {
		if (gifIds == null) {
		gifIds = new int[GIF_NUM];
		for (int i = 0; i < GIF_NUM; i++)
		{
		try {
		Field f = R.drawable.class.getDeclaredField("gif_zem" + (FACE_NUM + i + 1));
		int resourceId = Integer.parseInt(f.get(null).toString());
		gifIds[i] = resourceId;
		} catch (Exception e) {
		 
		}
		}
		}
		return gifIds;
		}
	 
	public static String[] getExpressionCharacter() {
	if (characters == null) {
	characters = new String[FACE_NUM];
	for (int i = 0; i < FACE_NUM; i++) {
		String character = "f:n" + (i + 1);
		// characters[i] is "f:n" + (i + 1), so it lines up with imageIds[i].
		characters[i] = character;
		}
		}
		return characters;
	}
	
	
	public static String[] getExpressionGifCharacter()
	{
		return gifCharacters;
	}	
	
	public static int findGifIdByUUID(String gifUUID)
	{
		// An unknown id leaves index 0, so the first GIF's resource id is returned.
		int index=0;
		for(int i=0;i<gifCharacters.length;i++)
		{
			if(gifCharacters[i].equals(gifUUID))
			{
				index=i;
				break;
			}
		}
		return gifIds[index];
	}
	
	public static String findGifDesByUUID(String gifUUID)
	{
		// Returned unchanged when no entry matches.
		String gifDes="";
		for(int i=0;i<gifCharacters.length;i++)
		{
			if(gifCharacters[i].equals(gifUUID))
			{
				gifDes=gifCharactersDes[i];
				break;
			}
		}
		return gifDes;
	}
	
	public static String formatExpression(String desc)
	{
		if(desc !=null && !desc.equals("") && desc.contains("f:n"))
		{
			int lastFIndex =desc.lastIndexOf("f");
			// Drops a partial code at the end. For "f:n1 ok f:", lastFIndex is 8 and "f:" is a
			// prefix of "f:n", so the result is "f:n1 ok ". A complete "f:n12" at the end is not a
			// prefix, so it is kept. A lone trailing "f" is also kept, because the length test
			// needs at least two characters.
			if(desc.length()-lastFIndex>=2 && "f:n".startsWith(desc.substring(lastFIndex)))//末尾的表情代码不完整
			{
				desc =desc.substring(0,lastFIndex);
			}
		}
		
		return desc;
	}
	 
}
