/*
 * Builds Facebook Open Graph share content for a recipe under three action types: cook, taste and
 * write. Each public builder asks getRecipeOpenGraphObject for the same recipe object and wraps it
 * in an action under the key "recipe", which is also named as the preview property. The object
 * carries the recipe's compressed, URL-encoded XML inside an app-link URL, along with its name,
 * its text and a 600x600 thumbnail photo. A separate helper turns the recipe image into an encoded
 * string under a size limit by stepping the thumbnail width down by 100 and pairing each width
 * with a 4:3 height.
 */
package com.mibelor.android.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.mibelor.android.R;
import com.mibelor.android.entities.Recipe;
import com.vm.common.utils.CommonUtils;

public class OpenGraphStoriesManager {

    public static ShareContent getCookRecipeStoryShareContent(Activity context, Recipe recipe) {


        ShareOpenGraphObject object = getRecipeOpenGraphObject(context, recipe);

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("skysoft_recipebook:cook")
                .putObject("recipe", object)
                .build();

        // The preview property names the action property whose object the dialog previews, so it
        // must stay equal to the putObject key "recipe".
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("recipe")
                .setAction(action)
                .build();

       return content;

    }

    public static ShareContent getTasteRecipeStoryShareContent(Activity context, Recipe recipe) {

        ShareOpenGraphObject object = getRecipeOpenGraphObject(context, recipe);

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("skysoft_recipebook:taste")
                .putObject("recipe", object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("recipe")
                .setAction(action)
                .build();

        return content;

           }


    public static ShareContent getWriteRecipeStoryShareContent(Activity context, Recipe recipe) {

        ShareOpenGraphObject object = getRecipeOpenGraphObject(context, recipe);

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("skysoft_recipebook:write")
                .putObject("recipe", object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("recipe")
                .setAction(action)
                .build();

        return content;

    }

    private static ShareOpenGraphObject getRecipeOpenGraphObject(Activity context, Recipe recipe) {

        // The whole recipe travels in the link: it is serialized to XML, compressed, then
        // URL-encoded so it is safe as a query parameter value.
        String compressed = CommonUtils.compressString(recipe.toXml());
        String encodedXMLRecipe = Uri.encode(compressed);

        // With a null image string the URL carries only the rcp_txt parameter.
        String url = createRecipeObjectUrl( encodedXMLRecipe, null);

        Bitmap recipeBitmap = null;

        if(!TextUtils.isEmpty(recipe.getImageLink())){
            Bitmap image = BitmapFactory.decodeFile(recipe.getImageLink());
            // extractThumbnail scales and center-crops to exactly 600x600, so non-square pictures
            // lose their edges.
            recipeBitmap = ThumbnailUtils.extractThumbnail(image, 600, 600);
        }

        // Fall back to the default meal picture when the recipe has no usable image
        if(recipeBitmap == null){

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.meal);

            recipeBitmap = ThumbnailUtils.extractThumbnail(bitmap, 600, 600);
        }


        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(recipeBitmap)
                .build();

        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "skysoft_recipebook:recipe")
                .putString("og:title", recipe.getName())
                .putString("og:description", recipe.getRecipeTxt())
                .putString("og:url", url)
                .putPhoto("og:image", photo)
                .build();


        return object;
    }

    private static String createRecipeObjectUrl(String encodedXMLRecipe, String imgString){

        // The image string is appended as given, with no encoding here, so it must already be
        // URL-safe.
        if(!TextUtils.isEmpty(imgString)) {

                return "https://fb.me/YOUR_APP_LINK_ID?rcp_txt=" + encodedXMLRecipe + "&rcp_img=" + imgString;
        }

            return "https://fb.me/YOUR_APP_LINK_ID?rcp_txt=" + encodedXMLRecipe;
    }

    /**
     * Returns the recipe image as an encoded string. If the first encoding is over 40000
     * characters, smaller thumbnails are tried until the string fits or the width would drop below
     * 300. The result is null when it is still over 60000.
     */
    private static String getRecipeStringImage(Recipe recipe){

        String encodedImage = CommonUtils.encodeImage(recipe.getImageLink());
        Bitmap oldBitmap = null;
        Bitmap extractedBitmap = null;

        if (encodedImage.length() > 40000) {

            oldBitmap = BitmapFactory.decodeFile(recipe.getImageLink());
            // Example: an original width of 550 gives 500x375, and the loop then tries 500x375,
            // 400x300 and 300x225 before stopping at width 200.
            int width = getFirstReducedWidth(oldBitmap.getWidth());
            int height = getHeight(width);
            int targetWidth = width;
            int targetHeight = height;


            // Shrink the image step by step until its encoded form is small enough
            while (encodedImage.length() > 40000 && targetWidth >= 300) {

                // The previous attempt is recycled before the next thumbnail is made, so at most
                // two bitmaps hold pixel memory at once.
                if (extractedBitmap != null) {

                    extractedBitmap.recycle();
                    extractedBitmap = null;
                }

                extractedBitmap = ThumbnailUtils.extractThumbnail(oldBitmap, targetWidth, targetHeight);
                encodedImage = CommonUtils.BitmapToString(extractedBitmap, 80);


                // Quality 70 is tried on the same size before shrinking further.
                if (encodedImage.length() > 40000) {

                    encodedImage = CommonUtils.BitmapToString(extractedBitmap, 70);
                }


                targetWidth -= 100;
                targetHeight = getHeight(targetWidth);


            }

            if (oldBitmap != null) {
                oldBitmap.recycle();
                oldBitmap = null;
            }

        }


        // After the loop the string may still be over 40000 when the width ran out. Up to 60000 is
        // accepted, and anything larger yields null.
        if(encodedImage.length() > 60000){
            encodedImage = null;
        }

        return encodedImage;
    }

    /**
     * Maps the original width to the first target: 600 and above gives 600, 501–599 gives 500,
     * 401–500 gives 400, and 400 or less gives 300.
     */
    private static int getFirstReducedWidth(int originalWidth) {

        int width = 600;
        if (originalWidth > 500 && originalWidth < 600) {

            width = 500;
        } else if (originalWidth > 400 && originalWidth <= 500) {

            width = 400;
        } else if (originalWidth <= 400) {

            width = 300;
        }

        return width;
    }

    /**
     * Gives a 4:3 height for widths 300 to 600 in steps of 100. Any other width yields 0, which
     * the loop never uses because it stops below 300.
     */
    private static int getHeight(int width){

        int height = 0;

        switch (width){

            case 300:

                height = 225;
                break;
            case 400:

                height = 300;
                break;
            case 500:

                height = 375;
                break;
            case 600:

                height = 450;
                break;

        }

        return height;
    }
}
