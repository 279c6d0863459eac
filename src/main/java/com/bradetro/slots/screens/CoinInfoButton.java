/*
 * Builds a purchase button for one coin pack from a Properties entry. The button is split into
 * three equal sections: icon, coin amount and price. When a sale window is active, it adds a sale
 * image and a check mark. It then shows either a slashed price, with a higher computed price above
 * the real one, or a bonus coin amount. The click listener checks the sale state again at click
 * time. It passes app.buyCoins the bonus amount only during a non-slash sale; otherwise it passes
 * the base amount. updateTransform just flips a one-time initialized flag.
 */
package com.bradetro.slots.screens;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.util.Utility;

import java.util.Properties;

/**
 * The Class CoinInfoButton.
 */
public class CoinInfoButton extends Group {

	/** The button. */
	private Button button;
	/**
	 * Stays false until the first updateTransform call.
	 */
	private boolean initialized;

	/**
	 * Instantiates a new coin info button.
	 *
	 * @param app the app
	 * @param properties the properties
	 */
	public CoinInfoButton(final SlotsApplication app, Properties properties) {
		button = app.config.configButton("CoinButton");
		String iconName = properties.getProperty("coinIcon");
		float sectionWidth = button.width / 3;
		TextureAtlas.AtlasRegion icon = app.getResourceManager().getPackRegion(iconName);
		Image coinIcon = new Image(icon);
		// The icon is centred in the first section: with a section of 100 and an icon 60 wide, x
		// is 20. A negative result is made positive, then the atlas offset is added and x is
		// clamped to at least 3.
		coinIcon.x = (sectionWidth - icon.originalWidth) / 2;
		if (coinIcon.x < 0) {
			coinIcon.x = coinIcon.x * (-1);
		}
		coinIcon.x += icon.offsetX;
		if (coinIcon.x < 3) {
			coinIcon.x = 3;
		}
		coinIcon.y = (button.height - icon.originalHeight) / 2;
		button.addActor(coinIcon);

		final int salePercentage = app.config.getIntConfig("SalePercentage");
		String styleName = app.config.getConfig("CoinButtonAmountStyle");
		final String coins = properties.getProperty("coins");
		// "coins" must be an integer string. %,d adds grouping separators, so 10000 shows as
		// 10,000 in locales that use commas.
		Label label = new Label(String.format("%,d",
				Integer.parseInt(coins)), app.getStyle(styleName));
		label.x = sectionWidth;
		label.width = sectionWidth;
		label.height = button.height;
		label.setAlignment(1, 1);
		button.addActor(label);

		styleName = app.config.getConfig("SaleAmountStyle");
		styleName = app.config.getConfig("CoinButtonPriceStyle");
		final String price = properties.getProperty("price");
		final String plan_pid = properties.getProperty("planid");
		label = new Label(price, app.getStyle(styleName));
		label.x = sectionWidth * 2;
		label.width = sectionWidth;
		label.height = button.height;
		label.setAlignment(1, 1);
		button.addActor(label);
		if (Utility.hasSaleStarted(app.config.getLongConfig("SaleOnTime"),
				app.config.getLongConfig("SaleOnDuration"))) {
			String saleImage = app.config.getConfig("Sale2xImage");
			TextureAtlas.AtlasRegion saleImageRgn = app.getResourceManager().getPackRegion(saleImage);
			Image saleImageView = new Image(saleImageRgn);
			saleImageView.x = (sectionWidth - saleImageRgn.originalWidth) / 2;
			if (saleImageView.x < 0) {
				saleImageView.x = saleImageView.x * (-1);
			}
			saleImageView.x += saleImageRgn.offsetX;
			if (saleImageView.x < 3) {
				saleImageView.x = 3;
			}
			// The sale image is placed like the coin icon, then moved 40 left and 40 up from that
			// spot.
			saleImageView.x -= 40;
			saleImageView.y = (button.height - saleImageRgn.originalHeight) / 2 + 40;
			button.addActor(saleImageView);

			String check = app.config.getConfig("CheckMarkIcon");
			TextureAtlas.AtlasRegion checkRgn = app.getResourceManager().getPackRegion(check);
			if (app.config.getConfig("PriceSlashSale").equalsIgnoreCase("y")) {
				int percentageOff = app.config
						.getIntConfig("PriceSlashPercentage");
				Image checkView = new Image(checkRgn);
				checkView.x = sectionWidth * 2;
				checkView.width = sectionWidth;
				checkView.y = button.height / 3;
				button.addActor(checkView);
				// price is expected to start with a currency symbol
				float oldPrice = Float.parseFloat(price.substring(1));
				// With 50 percent off and 4.99, 100/50 * 4.99 = 9.98, which rounds to 10, and
				// subtracting 0.01 gives 9.99. The existing price label then shows "$9.99".
				float newPrice = (float) Math.round(((100d/(100-(percentageOff)))*oldPrice))-0.01f;
				label.setText(String.format("$%.2f", newPrice));
				// A second label with the real price is given a box 50 taller. Its centred text
				// therefore sits 25 higher than the first label.
				label = new Label(price, app.getStyle(styleName));
				label.x = sectionWidth * 2;
				label.width = sectionWidth;
				label.height = button.height + 50;
				label.setAlignment(1, 1);
				button.addActor(label);
			} else {
				Image checkView = new Image(checkRgn);
				checkView.x = sectionWidth;
				checkView.width = sectionWidth;
				checkView.y = button.height / 3;
				button.addActor(checkView);
				styleName = app.config.getConfig("CoinButtonAmountStyle");
				// The bonus amount truncates (1 + salePercentage/100) * coins: 20 percent on 1000
				// gives 1200.
				label = new Label(String.format("%,d",
						(int) ((1 + (salePercentage / 100.0))
								* Integer.parseInt(coins))),
						app.getStyle(styleName));
				label.x = sectionWidth;
				label.width = sectionWidth;
				label.height = button.height + 50;
				label.setAlignment(1, 1);
				button.addActor(label);
			}
		}
		button.setClickListener(new ClickListener() {
			@Override
            public void click(Actor actor, float x, float y) {
				app.playUISound("Click");
				// Sale state is checked again here, so a sale that starts or ends after the button
				// is built still changes what is bought.
				if (Utility.hasSaleStarted(app.config.getLongConfig("SaleOnTime"),
						app.config.getLongConfig("SaleOnDuration"))
						&& !app.config.getConfig("PriceSlashSale")
						.equalsIgnoreCase("y")) {
					String newCoins = String
							.format("%d",
									((int) ((1 + (salePercentage / 100.0)) * Integer
											.parseInt(coins))));
					System.out.println("##Plan ID on google in app payment: "
							+ newCoins + ": " + plan_pid);
					// During a slash sale or no sale, the else branch buys the base coin count;
					// the listed price string is passed either way.
					app.buyCoins(newCoins,price,plan_pid);
				} else {
					System.out.println("##Plan ID on google in app payment: "
							+ coins + ": " + plan_pid);
					app.buyCoins(coins,price,plan_pid);
				}
			}
		});
		addActor(button);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.scenes.scene2d.Group#updateTransform()
	 */
	protected Matrix4 updateTransform() {
		Matrix4 mat = super.updateTransform();
		if (initialized == false) {
			init();
		}
		return mat;
	}

	/**
	 * Marks the button as initialized.
	 */
	private void init() {
		initialized = true;
	}
}
