package app.tokens

import androidx.compose.ui.unit.dp

// Defaults of SpacingDefaults.paddingValues. The original values are not in the tree: these are plain Material-grid choices.
val HorizontalPadding = 16.dp

val TopPadding = 8.dp
